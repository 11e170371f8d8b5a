/*
 * Shows a full-width, untitled consent dialog with two tappable, underlined links to the privacy
 * policy and the user agreement, and reports Agree or Cancel to a Listener. The companion show
 * attaches the listener and the owner activity before showing the dialog, and the back key
 * finishes that owner activity. Before either link launches its web page, it records
 * agreementDialogIsClick as true through CoreMmkvUtils.
 */
package app.ui.privacy.dialog.agreement

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R.id
import com.dh.wifi.privinor.R.layout
import com.dh.wifi.privinor.util.MGSpanUtils
import com.umeng.umzid.R
import app.base.core.common.ui.web.WebViewActivity as WebPage

class PrivacyConsentDialog(context: Context) : Dialog(context) {

    /**
     * This must be set before either button is tapped, because both click handlers dereference it
     * as non-null. The companion show sets it.
     */
    var listener: Listener? = null

    interface Listener {
        fun onAgree()
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout.dialog_agreement)
        setCanceledOnTouchOutside(false)
        // Clearing the window background leaves only the layout to draw, and the width then fills
        // the screen while the height wraps the content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(id.tv_title).text = "欢迎使用" + context.getString(R.string.app_name)
        // A transparent highlight stops a pressed link from flashing a selection color.
        findViewById<TextView>(id.tv_agreement).highlightColor = Color.TRANSPARENT
        val utils = MGSpanUtils.of(findViewById<TextView>(id.tv_agreement))
        utils.append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
        utils.append("《隐私政策》")
        utils.setForegroundColor(Color.parseColor("#48C9E6"))
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementPages.openPrivacyAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link color is reapplied here and an underline is forced, so the link keeps
                // this look whatever the base span paints.
                ds.color = Color.parseColor("#48C9E6")
                ds.isUnderlineText = true
            }
        })
        utils.append("和")
        utils.append("《用户服务协议》")
        utils.setForegroundColor(Color.parseColor("#48C9E6"))
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementPages.openUserAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#48C9E6")
                ds.isUnderlineText = true
            }
        })
        utils.append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
        utils.build()
        findViewById<TextView>(id.tv_cancel).setOnClickListener {
            onCancel(it)
        }
        findViewById<TextView>(id.tv_agree).setOnClickListener {
            onAgree(it)
        }
    }

    /**
     * Both links call into this object, and each passes a page key, a title and 1 to
     * WebPageOpener.
     */
    object AgreementPages {

        fun openUserAgreement(context: Context) {
            CoreMmkvUtils.set("agreementDialogIsClick", true)
            WebPage.WebPageOpener.open(context, "user_agreement", "用户协议", 1)
        }

        fun openPrivacyAgreement(context: Context) {
            CoreMmkvUtils.set("agreementDialogIsClick", true)
            WebPage.WebPageOpener.open(context, "privacy_agreement", "隐私协议", 1)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the owner activity instead of only closing the dialog. Because super
            // is never called and true is returned, every key-down event is consumed here.
            ownerActivity?.finish()
        }
        return true
    }

    private fun onAgree(view: View?) {
        // The listener is notified first, so it runs while the dialog is still showing.
        listener!!.onAgree()
        dismiss()
    }

    private fun onCancel(view: View?) {
        // Cancel only notifies the listener, so the dialog stays open unless the listener closes
        // it.
        listener!!.onCancel()
    }

    companion object {
        fun show(content: Activity?, listener: Listener?) {
            // A null activity yields no dialog, so the call does nothing, and the !! on content is
            // reached only when content is non-null.
            val d = content?.let { PrivacyConsentDialog(it) }
            d?.let {
                d.listener = listener
                // The owner activity is what onKeyDown finishes when back is pressed.
                d.setOwnerActivity(content!!)
                d.show()
            }
        }
    }
}
