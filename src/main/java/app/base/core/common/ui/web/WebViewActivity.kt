/*
 * Shows an agreement page in a WebView under a title bar. The URL is the API base URL plus
 * agreement/ plus the key extra. Callers launch it through showAgreement or WebPageOpener, and
 * both build the same intent with key, title and from extras. Back first steps through the WebView
 * history and closes the activity only when there is nothing left to go back to.
 */
package app.base.core.common.ui.web

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.net.ApiServiceFactory
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.util.TitleBarHelper

class WebViewActivity : BaseZLActivity() {

    private var webView: WebView? = null

    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.attach(this, findViewById(R.id.rl_top))
        TitleBarHelper.init(this)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        val view = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        view.webViewClient = WebViewClient()
        // A missing key extra is inserted as the text null, giving base/agreement/null.
        view.loadUrl(ApiServiceFactory.baseUrl() + "agreement/" + intent.getStringExtra("key"))
        webView = view
    }

    override fun onBackPressed() {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // Destroying the view and clearing the reference releases it, and onBackPressed then falls
        // through to the default.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        fun showAgreement(activity: Activity, key: String, title: String) {
            // showAgreement always passes 0 as from.
            activity.startActivity(createIntent(activity, key, title, 0))
        }

        internal fun createIntent(context: Context, key: String, title: String, from: Int): Intent =
            Intent(context, WebViewActivity::class.java)
                .putExtra("key", key)
                .putExtra("title", title)
                .putExtra("from", from)
    }

    object WebPageOpener {
        fun open(context: Context, key: String, title: String, from: Int) {
            var base: Context? = context
            // Unwraps ContextWrapper layers until it finds an Activity or the chain ends.
            while (base !is Activity && base is ContextWrapper) base = base.baseContext
            val intent = createIntent(context, key, title, from)
            if (base is Activity) {
                base.startActivity(intent)
            } else {
                // Without an Activity in the chain, starting an activity from a plain context
                // needs FLAG_ACTIVITY_NEW_TASK, so the flag is added.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
