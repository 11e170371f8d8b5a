/*
 * Shows an offered version and its notes, and on confirm hands the download link to whatever app
 * can view it. When mustUpdate is true, the dialog cannot be cancelled, has no cancel button and
 * stays open after confirm.
 */
package app.base.core.common.dialog

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.ui.privacy.dialog.agreement.BaseDialog
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.util.ToastUtils

class UpdateDialog(
    activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun layoutId(): Int = R.layout.dialog_update

    override fun initViews() {
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_title).text = "发现新版本 v$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        findViewById<TextView>(R.id.tv_cancel).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            try {
                // ACTION_VIEW lets the system choose the app for the URL; if no activity can
                // handle it, a toast is shown instead of crashing.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            } catch (e: ActivityNotFoundException) {
                ToastUtils.show("无法打开下载链接")
            }
            // A forced update keeps the dialog up, so the only action left is opening the link
            // again.
            if (!mustUpdate) dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
