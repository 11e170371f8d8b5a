/*
 * Base for the app's card dialogs. onCreate inflates the layout, sizes the window to a fraction of
 * screen width with a transparent background and dim, then runs the subclass setup. Subclasses may
 * override either naming scheme, because layoutId, initViews, enterAnimator and exitAnimator
 * default to the getX variants. show and dismiss play optional animators, and showConfirm wires
 * the shared confirm layout.
 */
package app.ui.privacy.dialog.agreement

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.dh.wifi.privinor.R

abstract class BaseDialog(activity: Activity) : Dialog(activity) {

    /**
     * Set while the exit animation runs, so repeated dismiss calls do not start it again.
     */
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
        // Subclasses must supply a real layout through layoutId or getLayoutId, because the base
        // default is 0.
        setContentView(layoutId())
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Width is screen width times the ratio, so 1080 px at 0.8 gives 864 px; height wraps
            // the content.
            val width = context.resources.displayMetrics.widthPixels * getWidthRatio()
            it.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setDimAmount(dimAmount())
        }
        initView()
        // Both setup hooks run after setContentView, so findViewById works inside them.
        initViews()
    }

    override fun show() {
        super.show()
        // Resets the flag so a dialog shown again after an animated dismiss can animate out again.
        dismissing = false
        enterAnimator()?.start()
    }

    override fun dismiss() {
        val animator = exitAnimator()
        // With no exit animator, or when not showing, the dialog closes at once.
        if (animator == null || !isShowing) {
            super.dismiss()
            return
        }
        if (dismissing) return
        dismissing = true
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // dismissNow calls the framework dismiss directly, bypassing this override and its
                // animation.
                dismissNow()
            }
        })
        animator.start()
    }

    private fun dismissNow() = super.dismiss()

    /** Fills the shared `dialog_confirm` card; each button runs its action, then dismisses (no cancel button when [onCancel] is null). */
    protected fun showConfirm(title: String, content: String, sure: String, onCancel: (() -> Unit)? = {}, onSure: () -> Unit) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_sure).text = sure
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { onSure(); dismiss() }
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        // The default empty onCancel keeps the cancel button visible, and tapping it only
        // dismisses.
        if (onCancel == null) cancel.visibility = View.GONE else cancel.setOnClickListener { onCancel(); dismiss() }
    }
}
