package core.wifi.common.base.feature.kit

import android.app.Activity
import android.widget.TextView
import app.ui.privacy.dialog.agreement.BaseDialog
import com.dh.wifi.privinor.R

class LoadingDialog(activity: Activity) : BaseDialog(activity) {

    override fun layoutId(): Int = R.layout.custom_loading_dialog

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvMessage).text = "连接中..."
    }
}
