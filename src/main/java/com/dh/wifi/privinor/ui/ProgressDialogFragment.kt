/*
 * Dialog fragment that shows a loading layout with one message line. onViewCreated reads
 * messageResId once and uses msg_wait when it is null, so the value must be set before the view is
 * created; later changes do not update it.
 */
package com.dh.wifi.privinor.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dh.wifi.privinor.R

class ProgressDialogFragment : DialogFragment() {

    var messageResId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view.
        val view = inflater.inflate(R.layout.custom_loading_dialog, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvMessage = requireView().findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = getString(messageResId ?: R.string.msg_wait)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
