/*
 * Shows one speed-test result, passed as a serialized NetSpeedBean under the "netspeetbean" extra.
 * Both the back icon and the retry text simply finish the screen.
 */
package com.dh.wifi.privinor.ui.netspeed

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.core.common.db.speed.NetSpeedBean
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.util.TitleBarHelper

class NetSpeedFinishZLActivity : BaseZLActivity() {

    override fun getLayoutId(): Int = R.layout.activity_net_speed_finish

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_again).setOnClickListener { finish() }
        // A missing or wrongly typed extra ends setup here. The layout keeps its default texts,
        // and the buttons wired above still work.
        val bean = intent.getSerializableExtra("netspeetbean") as? NetSpeedBean ?: return
        findViewById<TextView>(R.id.tv_wifi_name).text = bean.wifiName
        findViewById<TextView>(R.id.tv_down_speed).text = bean.downSpeed
        findViewById<TextView>(R.id.tv_up_speed).text = bean.upSpeed
        findViewById<TextView>(R.id.tv_nds).text = bean.nds
        findViewById<TextView>(R.id.tv_time).text = bean.time
    }
}
