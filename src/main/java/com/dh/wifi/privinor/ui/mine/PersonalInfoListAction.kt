/*
 * Opens the personal-information list agreement page in the web view by its key, with a fixed
 * title.
 */
package com.dh.wifi.privinor.ui.mine

import app.base.core.common.ui.web.WebViewActivity as AgreementWeb

class PersonalInfoListAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		AgreementWeb.showAgreement(
			activity,
			"detailed_list_agreement",
			"收集个人信息明示清单"
		)
	}
}
