/*
 * Copies the name of the record held in a shared Ref to the clipboard and shows a toast, as a
 * no-argument callback.
 */
package com.dh.wifi.privinor.ui.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.dh.wifi.privinor.bean.PasswordInfo
import kotlin.jvm.internal.Ref

class CopyNameAction(
    private val fragment: WifiZLFragment,
    private val passwordInfo: Ref.ObjectRef<PasswordInfo>,
) : () -> Unit {
    /**
     * The Ref is read at call time, so whichever record it holds then is the one copied.
     */
    override fun invoke() = fragment.run {
        val clipboard = requireActivity().run {
            getSystemService(Context.CLIPBOARD_SERVICE)
        } as ClipboardManager
        // 将文本内容放到系统剪贴板里。
        clipboard.setPrimaryClip(
            ClipData.newPlainText("Label", passwordInfo.element.name)
        )
        Toast.makeText(requireActivity(), "复制成功", Toast.LENGTH_SHORT).show()
    }
}
