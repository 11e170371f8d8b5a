package app.ui.privacy.dialog.connect.agreement.wifi

import android.animation.AnimatorSet
import android.app.Activity
import android.os.Handler
import android.widget.FrameLayout
import android.widget.TextView

import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.wificore.WifiInfo as DSWfInfo

import app.ui.privacy.dialog.agreement.BaseDialog
import app.ui.privacy.dialog.ext.fillSlot

/**
 * Description: 等待连接界面
 */
class WifiConnectDialog(private val activity: Activity, private val info: DSWfInfo?) : BaseDialog(activity){
    override fun initViews() {
        val f = findViewById<FrameLayout>(R.id.fl_g_a)
        fillSlot(activity, f, 1)
        val connectName = findViewById<TextView>(R.id.tv_wf_name)
        // A null info leaves the network name blank, because the text is then set to null.
        connectName.text = info?.wfName

        // After 2000 ms the waiting screen hands off to the settings prompt, passing on the same
        // info. The next dialog is shown before this one is dismissed, unless the user closed this
        // one or left the screen first.
        Handler().postDelayed({
            if (!isShowing || activity.isFinishing) return@postDelayed
            WifiSettingsDialog(activity, info).show()
            dismiss()
        }, 2000)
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
        return R.layout.wf_connect
    }
}
