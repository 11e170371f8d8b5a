/*
 * Opens the third-party SDK list agreement in the web view by its key.
 */
package com.dh.wifi.privinor.ui.mine

import app.base.core.common.ui.web.WebViewActivity as AgreementWeb

class SdkListAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		AgreementWeb.showAgreement(
			activity,
			"sdk_list_agreement",
			"第三方SDK列表"
		)
	}
}
