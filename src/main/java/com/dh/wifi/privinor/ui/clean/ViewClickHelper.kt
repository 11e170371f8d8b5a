/*
 * Binds click handlers to views through the click extension, offering many alias names that lead
 * to just two paths. Every alias except setItemClick goes through bindListener, which calls
 * onClick and then onClicked of an OnClickListener on each click. Both methods have empty
 * defaults, so an implementer can override either. setItemClick takes the single-method
 * OnItemClickListener instead. A null view is ignored on both paths.
 */
package com.dh.wifi.privinor.ui.clean

import android.view.View
import app.ui.privacy.dialog.ext.click

object ViewClickHelper {

    interface OnClickListener {
        fun onClick() {}
        fun onClicked() {}
    }

    /**
     * These sub-interfaces add no members; any of them can be passed wherever an OnClickListener
     * is expected.
     */
    interface ClickListener : OnClickListener

    interface OnClickCallback : OnClickListener

    interface ClickCallback : OnClickListener

    interface Listener : OnClickListener

    interface ClickAction : OnClickListener

    interface OnViewClickListener : OnClickListener

    interface OnItemClickListener {
        fun onItemClick()
    }

    object ClickBinder {
        abstract class Listener : OnClickListener

        /**
         * Takes the abstract Listener so callers can subclass it, and binds exactly as bind does.
         */
        fun show(view: View?, l: Listener) = ViewClickHelper.bind(view, l)
    }

    private fun bindListener(view: View?, l: OnClickListener) {
        // The safe call means a null view binds nothing.
        view?.click {
            l.onClick()
            l.onClicked()
        }
    }

    fun init(view: View?, l: OnClickListener) = bindListener(view, l)
    fun setClickListener(view: View?, l: OnClickListener) = bindListener(view, l)
    fun click(view: View?, l: OnClickListener) = bindListener(view, l)
    fun setOnClick(view: View?, l: OnClickListener) = bindListener(view, l)
    fun bind(view: View?, l: OnClickListener) = bindListener(view, l)
    fun bindBack(view: View?, l: OnClickListener) = bindListener(view, l)
    fun bindClick(view: View?, l: OnClickListener) = bindListener(view, l)
    fun onClick(view: View?, l: OnClickListener) = bindListener(view, l)

    fun setItemClick(view: View?, l: OnItemClickListener) {
        view?.click { l.onItemClick() }
    }
}
