/*
 * Runs a feedback screen where the user picks a feedback type, writes free text and enters an
 * 11-character contact number. Radio changes update the numeric type and tint the buttons, and the
 * commit button validates the input before building a ZLFeedbackBean for the view model. The
 * result string from the view model's LiveData is shown as a toast and closes the screen. A
 * separate dialog offers a fixed contact number that can be copied to the clipboard.
 */
package com.dh.wifi.privinor.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.ZLFeedbackBean
import com.dh.wifi.privinor.ui.base.BaseZLVMActivity
import com.dh.wifi.privinor.viewmodel.FeedbackViewModel

import kotlinx.android.synthetic.main.activity_feedback_zl.*

import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.util.TitleBarHelper
import app.base.core.common.util.AppInfoUtils

import extlib.ui.views.tint
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackZLActivity : BaseZLVMActivity<FeedbackViewModel>() {

    override fun layoutId(): Int = R.layout.activity_feedback_zl

    override fun initView(savedInstanceState: Bundle?) {
        // Sets the "isFirst" flag in MMKV storage to true each time this screen's views are
        // initialised.
        CoreMmkvUtils.set("isFirst", true)
        TitleBarHelper.helper.attach(this, rl_top)
        TitleBarHelper.helper.init(this)
        tv_title.text = "意见反馈"
        iv_back.setOnClickListener { onBackClick(it) }
        // 输入监听
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Shows a toast on every edit while the text is 200 characters or longer; this
                // watcher does not cut or block the input.
                if (et_idea.text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })
        rg_feedback.setOnCheckedChangeListener { group, checkedId -> onFeedbackTypeChanged(group, checkedId) }
        // Setting a new click listener replaces the one set on iv_back above, so the back icon now
        // runs onCloseClick; both handlers call finish().
        iv_back.setOnClickListener { onCloseClick(it) }
        tv_commit.setOnClickListener { onCommitClick(it) }
        tv_lxkf.setOnClickListener { onContactServiceClick(it) }
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel()
    }

    override fun observeData() {
        // Observing with this activity as owner ties the subscription to its lifecycle, so a
        // result arriving after the screen is destroyed is not delivered.
        viewModel.feedbackResult().observe(this) { result -> onFeedbackSubmitted(result) }
    }

    /**
     * Stays 1 until the radio group reports a change, so a submit with no new choice sends type 1.
     */
    private var feedbackType = 1

    private fun onFeedbackTypeChanged(group: RadioGroup, checkedId: Int) {
        // Each branch tints the checked button with _FF00 and the other three with _FFCC; an id
        // outside these four leaves the type and tints unchanged.
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                rb_jy.tint(resources.getColor(R.color._FF00))
                rb_ts.tint(resources.getColor(R.color._FFCC))
                rb_gz.tint(resources.getColor(R.color._FFCC))
                rb_qt.tint(resources.getColor(R.color._FFCC))
            }
            R.id.rb_ts -> {
                feedbackType = 2
                rb_jy.tint(resources.getColor(R.color._FFCC))
                rb_ts.tint(resources.getColor(R.color._FF00))
                rb_gz.tint(resources.getColor(R.color._FFCC))
                rb_qt.tint(resources.getColor(R.color._FFCC))
            }
            R.id.rb_gz -> {
                feedbackType = 3
                rb_jy.tint(resources.getColor(R.color._FFCC))
                rb_ts.tint(resources.getColor(R.color._FFCC))
                rb_gz.tint(resources.getColor(R.color._FF00))
                rb_qt.tint(resources.getColor(R.color._FFCC))
            }
            R.id.rb_qt -> {
                feedbackType = 99
                rb_jy.tint(resources.getColor(R.color._FFCC))
                rb_ts.tint(resources.getColor(R.color._FFCC))
                rb_gz.tint(resources.getColor(R.color._FFCC))
                rb_qt.tint(resources.getColor(R.color._FF00))
            }
        }
    }

    private fun onCommitClick(view: View) {
        // Checks the raw, untrimmed length, so only text of exactly 11 characters gets past this
        // point.
        if (et_phone.text.toString().length!=11){
            ToastUtils.show("请输入正确的手机号码")
        }else{
            // trim { it <= ' ' } strips leading and trailing characters up to and including space.
            // For example, a text of three spaces becomes empty and falls to the "cannot be empty"
            // toast.
            if (et_idea.text.toString().trim { it <= ' ' }.isNotBlank() && et_phone.text.toString().trim { it <= ' ' }.isNotBlank() && et_phone.text.toString().length==11){
                val feedbackBean = ZLFeedbackBean().apply {
                    appSource = "wlwf"
                    appVersion = AppInfoUtils.appVersion()
                    deviceId = AppInfoUtils.deviceId()
                    content = et_idea.text.toString().trim { it <= ' ' }
                    contactInformation = et_phone.text.toString().trim { it <= ' ' }
                    // Qualified with the activity because, inside apply, a bare feedbackType would
                    // resolve to the bean's own property.
                    feedbackType = this@FeedbackZLActivity.feedbackType
                }
                viewModel.submitFeedback(feedbackBean)
            }else{
                ToastUtils.show("反馈内容或者联系人不能为空")
            }
        }

    }

    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * Shows whatever text the view model delivers and then closes the screen.
     */
    private fun onFeedbackSubmitted(result: String?) {
        ToastUtils.show(result)
        finish()
    }

    /**
     * 联系客服
     * @param view
     */
    private fun onContactServiceClick(view: View) {
        showContactDialog()
    }

    private var contactDialog: Dialog? = null

    private fun showContactDialog() {
        // The dialog is created only once and reused, but its content view and click listeners are
        // set again on every call.
        if (contactDialog == null) {
            contactDialog = Dialog(this, R.style.ActionSheetDialogStyle)
        }
        contactDialog!!.setContentView(R.layout.dialog_qq)

            contactDialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { onContactDialogCancelClick(it) }
            contactDialog!!.findViewById<View>(R.id.tv_qq).setOnClickListener { onCopyQqClick(it) }


        // Lets a tap outside the sheet dismiss it, besides the close icon.
        contactDialog!!.setCanceledOnTouchOutside(true)
        contactDialog!!.show()
    }

    private fun onContactDialogCancelClick(v: View) {
        // The close icon's listener is only attached in showContactDialog after the dialog is
        // assigned, so contactDialog is set whenever this runs.
        contactDialog!!.dismiss()
    }

    private fun onCopyQqClick(view: View) {
        val cmb = this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager //得到ClipboardManager对象
        // Puts a fixed plain-text number on the system clipboard under the label "Label",
        // replacing the current primary clip.
        cmb.setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun release() {

    }
}
