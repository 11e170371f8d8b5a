/*
 * Prompts the user to open the system Wi-Fi settings, and WifiConnectDialog shows it after its
 * 2000 ms wait. Its slot is filled the same way as on the waiting screen, and tapping the confirm
 * text launches settings and then closes the dialog.
 */
package app.ui.privacy.dialog.connect.agreement.wifi

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.TextView

import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.wificore.WifiInfo as DSWfInfo

import app.ui.privacy.dialog.agreement.BaseDialog

import app.ui.privacy.dialog.ext.click as bindClick
import app.ui.privacy.dialog.ext.fillSlot

/**
 * Description: 直接唤起设置连接界面
 */
class WifiSettingsDialog(private val activity: Activity, info: DSWfInfo?) : BaseDialog(activity){
    /**
     * Builds the dialog with null info; the theme argument is not forwarded.
     */
    constructor(activity: Activity, theme: Int) : this(activity, null)
    override fun initViews() {

        val f = findViewById<FrameLayout>(R.id.fl_g_a)
        fillSlot(activity, f, 1)
        findViewById<TextView>(R.id.tv_sure).bindClick{
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            // The activity gets the outcome in onActivityResult under request code 1000.
            activity.startActivityForResult(intent, 1000)
            dismiss()
        }
    }

    override fun enterAnimator(): AnimatorSet? {
       return null
    }

    override fun exitAnimator(): AnimatorSet? {
        return null
    }

    override fun dimAmount(): Float {
        return 0.8f
    }

    override fun layoutId(): Int {
        return R.layout.wf_settings
    }
}
