/*
 * Settings screen for the app. initView wires each row to an action run inside
 * checkPermissionThen's block: opening screens or agreement pages, requesting an update check, a
 * two-step delete flow, revoking the agreement, and a toggle stored in TemperatureManager. The
 * update row sends a request through the view model, and the reply comes back through the
 * updateInfo LiveData that observeViewModel forwards to handleVersionInfo. The delete flow and the
 * revoke flow both end by posting exitRunnable on the shared main-thread handler, which closes the
 * app three seconds later.
 */
package com.dh.wifi.privinor.ui.mine

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.base.core.common.dialog.AgreementDialog
import app.ui.privacy.dialog.agreement.RevokeAgreementDialog
import app.base.core.common.dialog.UpdateDialog
import app.ui.privacy.dialog.ext.runGate as checkPermissionThen
import app.base.core.common.manager.PlayerManager
import app.base.core.common.manager.TemperatureManager
import app.base.core.common.ui.web.WebViewActivity
import app.base.core.common.util.AppInfoUtils
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.androidx.utilcode.CoreAppActivityUtil
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.ZLUpdateBean
import com.dh.wifi.privinor.bean.ZLUpdateInfoBean
import com.dh.wifi.privinor.bean.ZLUpdateRequest
import com.dh.wifi.privinor.ui.base.BaseZLVMFragment
import com.dh.wifi.privinor.viewmodel.MainViewModel
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.support.v4.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MineZLFragment : BaseZLVMFragment<MainViewModel>() {

    /**
     * Bound to the main looper, so the delayed exit runs on the UI thread where activities may be
     * finished.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so posts from the delete flow and the revoke flow refer to the
     * same callback.
     */
    private val exitRunnable = Runnable { exitApp() }

    /**
     * The dialogs are created on first use and then reused, so repeated taps do not stack new
     * instances.
     */
    private var loadingDialog: AgreementDialog? = null
    private var updateDialog: UpdateDialog? = null
    private var confirmDialog: AgreementDialog? = null
    private var dialogHelper: RevokeAgreementDialog? = null


    override fun getLayoutId(): Int = R.layout.fragment_mine_zl


    override fun initView() {
        MobclickAgent.onEvent(requireActivity(), "setting")

        TitleBarHelper.setTitleBarPadding(requireActivity(), requireView().findViewById(R.id.rl_top))
        TitleBarHelper.setTitle(requireActivity())
        requireView().findViewById<TextView>(R.id.tv_title).text = "我的"
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE

        ViewClickHelper.bind(requireView().findViewById(R.id.rl_about), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    MobclickAgent.onEvent(requireActivity(), "gywm")
                    startActivity<AboutUsZLActivity>()
                }
            }
        })

        ViewClickHelper.bind(requireView().findViewById(R.id.rl_ys), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    WebViewActivity.showAgreement(requireActivity(), "privacy_agreement", "隐私政策")
                }
            }
        })

        ViewClickHelper.bind(requireView().findViewById(R.id.rl_user), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    WebViewActivity.showAgreement(requireActivity(), "user_agreement", "用户协议")
                }
            }
        })

        ViewClickHelper.bind(requireView().findViewById(R.id.rl_fb), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    MobclickAgent.onEvent(requireActivity(), "yjfk")
                    startActivity<FeedbackZLActivity>()
                }
            }
        })

        ViewClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_update), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    MobclickAgent.onEvent(requireActivity(), "jcgx")
                    // The reply is not returned here; it arrives later through
                    // viewModel.updateInfo() and is handled in handleVersionInfo.
                    val zlUpdateRequest = ZLUpdateRequest()
                    zlUpdateRequest.appSource = "wlwf"
                    zlUpdateRequest.channelName = AppInfoUtils.channelName(requireActivity())
                    zlUpdateRequest.configKey = "version_message_info"
                    viewModel.checkUpdate(zlUpdateRequest)
                }
            }
        })

        ViewClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_sdk), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    WebViewActivity.showAgreement(
                        requireActivity(), "sdk_list_agreement", "第三方SDK列表"
                    )
                }
            }
        })

        ViewClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_detailed), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    WebViewActivity.showAgreement(
                        requireActivity(), "detailed_list_agreement", "收集个人信息明示清单"
                    )
                }
            }
        })

        ViewClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_delete), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    // The confirm dialog is built once with 0 as its second argument, while
                    // showLogoutDialog builds its own with 1.
                    if (confirmDialog == null) {
                        confirmDialog = AgreementDialog(requireActivity(), 0)
                    }
                    // The callback is set again on every tap, so the reused dialog always chains
                    // into showLogoutDialog, the second step of the delete flow.
                    confirmDialog?.setCallback(object : AgreementDialog.ClickCallback {
                        override fun onClick() {
                            showLogoutDialog()
                        }
                    })
                    confirmDialog?.show()
                }
            }
        })

        ViewClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_delete_user), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                checkPermissionThen(requireActivity()) {
                    if (dialogHelper == null) {
                        dialogHelper = RevokeAgreementDialog(requireActivity())
                    }
                    dialogHelper?.setCallback(object : RevokeAgreementDialog.ClickCallback {
                        override fun onClick() {
                            Toast.makeText(requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT)
                                .show()
                            // The 3000 ms delay lets the three-second notice be seen before
                            // exitApp closes everything.
                            handler.postDelayed(exitRunnable, 3000)
                        }
                    })
                    dialogHelper?.show()
                }
            }
        })

        // The stored state is applied before the listener is attached, so restoring the box does
        // not call setSwitch again.
        requireView().findViewById<CheckBox>(R.id.cb_switch).isChecked =
            TemperatureManager.instance().isSwitchOn()
        requireView().findViewById<CheckBox>(R.id.cb_switch)
            .setOnCheckedChangeListener { compoundButton, b ->
                checkPermissionThen(requireActivity()) {
                    TemperatureManager.instance().setSwitch(b)
                }
            }
    }

    override fun onFirstVisible() {
    }

    override fun observeViewModel() {
        // Each value emitted by the update LiveData triggers handleVersionInfo, so every tap on
        // the update row that gets a reply produces a dialog or a toast.
        viewModel?.updateInfo()?.observe(this) {
            handleVersionInfo(it)
        }
    }

    private fun handleVersionInfo(zlUpdateBean: ZLUpdateBean) {
        // configValue holds JSON for the version details; Gson gives null when that string is
        // null, which the check below covers.
        var zlUpdateInfoBean = Gson().fromJson<ZLUpdateInfoBean>(
            zlUpdateBean.configValue,
            ZLUpdateInfoBean::class.java
        )
        // Any status other than 1 is treated as "already up to date".
        if (zlUpdateBean.status == 1) {
            // With status 1 but no parsed info or no versionId, neither a dialog nor a toast is
            // shown.
            if (zlUpdateInfoBean != null && zlUpdateInfoBean.versionId != null) {
                // A dialog is built only when isNewer, given the installed version name and then
                // the remote versionId, returns true; otherwise the up-to-date toast is shown.
                if (AppInfoUtils.isNewer(
                        AppInfoUtils.currentVersionName(),
                        zlUpdateInfoBean.versionId!!
                    )
                ) {
                    val newDialog = UpdateDialog(
                        requireActivity(),
                        zlUpdateInfoBean.versionId!!,
                        zlUpdateInfoBean.versionBody!!,
                        zlUpdateInfoBean.downloadUrl!!,
                        zlUpdateInfoBean.mustUpdate!!
                    )
                    // Kept in a field only as the last dialog shown; each newer reply builds a
                    // fresh one.
                    updateDialog = newDialog
                    newDialog.show()
                } else {
                    ToastUtils.showToast("您已是最新版本")
                }
            }
        } else {
            ToastUtils.showToast("您已是最新版本")
        }
    }

    /**
     * Second step of the delete flow, reached from the first confirm dialog. Confirming here shows
     * a notice and schedules the same delayed exit used by the revoke flow.
     */
    fun showLogoutDialog() {
        if (loadingDialog == null) {
            loadingDialog =
                AgreementDialog(requireActivity(), 1)
        }
        // The callback is reset each time, in the same way as the first confirm dialog.
        loadingDialog?.setCallback(object : AgreementDialog.ClickCallback {
            override fun onClick() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                handler.postDelayed(exitRunnable, 3000)
            }
        })
        loadingDialog?.show()
    }

    // Stops playback and closes every open activity
    private fun exitApp() {
        // Clearing every pending message also removes a second exitRunnable if both flows were
        // confirmed, so the exit runs only once.
        handler.removeCallbacksAndMessages(null)
        PlayerManager.stopPlaying(false)
        CoreAppActivityUtil.getInstance().popAllActivity()
    }

    override fun createViewModel(): MainViewModel = getViewModel()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
