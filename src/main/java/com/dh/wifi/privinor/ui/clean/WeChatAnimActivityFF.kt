/*
 * Shows a three-second counter falling from TemperatureManager's count to 0, then opens
 * FinishActivityFF with type 5 through ContainerHelper.runOpenVideoPhoto. The back key is consumed
 * for the whole life of the screen, and no ad is set up here.
 */
package com.dh.wifi.privinor.ui.clean

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.RelativeLayout
import com.dh.wifi.privinor.helper.ContainerHelper
import app.base.core.common.manager.TemperatureManager
import com.dh.wifi.privinor.util.TitleBarHelper
import com.bumptech.glide.Glide
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.view.NumberAnimTextView

class WeChatAnimActivityFF : BaseZLActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_wechat_anim
    }

    // The back key is swallowed while the animation runs.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == event.keyCode) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Since dispatchKeyEvent consumes the back key, that key does not lead here. When this does
     * run, it finishes the activity and pauses the Glide requests tied to it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
        Glide.with(this).pauseRequests()
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_we_chat_clear))
        findViewById<NumberAnimTextView>(R.id.natv).setDuration(3000)
        findViewById<NumberAnimTextView>(R.id.natv).animateRange(TemperatureManager.instance().count().toString()
            , "0")
        findViewById<NumberAnimTextView>(R.id.natv).setOnEndLisenter { launchFinish() }
    }

    override fun initAd() {

    }

    private fun launchFinish() {
        // Skips the finish screen if the activity is already closing when the counter's end
        // listener fires.
        if (isFinishing) return
        ContainerHelper.runOpenVideoPhoto(this) {
            // This replaces the activity's own intent property with one aimed at FinishActivityFF.
            intent = Intent(this, FinishActivityFF::class.java)
            intent.putExtra("type", 5)
            startActivity(intent)
            finish()
        }
    }
}
