package app.ui.privacy.dialog.agreement

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

abstract class BaseDialog(activity: Activity) : Dialog(activity) {

    private var dismissing = false

    open fun getLayoutId(): Int = 0

    open fun initView() {}

    open fun getShowAnimator(): AnimatorSet? = null

    open fun getDismissAnimator(): AnimatorSet? = null

    open fun getWidthRatio(): Float = 0.8f

    open fun layoutId(): Int = getLayoutId()

    open fun initViews() {}

    open fun enterAnimator(): AnimatorSet? = getShowAnimator()

    open fun exitAnimator(): AnimatorSet? = getDismissAnimator()

    open fun dimAmount(): Float = 0.6f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId())
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val width = context.resources.displayMetrics.widthPixels * getWidthRatio()
            it.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setDimAmount(dimAmount())
        }
        initView()
        initViews()
    }

    override fun show() {
        super.show()
        dismissing = false
        enterAnimator()?.start()
    }

    override fun dismiss() {
        val animator = exitAnimator()
        if (animator == null || !isShowing) {
            super.dismiss()
            return
        }
        if (dismissing) return
        dismissing = true
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismissNow()
            }
        })
        animator.start()
    }

    private fun dismissNow() = super.dismiss()
}
