package com.dh.wifi.privinor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

/** The README's start command: boots the app from its launcher with the stub server and writes what the screen shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val out = File(System.getProperty("start.dir", "target/start")).apply { mkdirs() }
        val stub = StubServer.start(0, Paths.get(System.getProperty("stub.data.dir")), Files.createTempDirectory("stub"))
        try {
            CoreMmkvUtils.putString("api_base_url", stub.baseUrl())
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val text = StringBuilder()
            val windows = listOf(decor) + WindowManagerGlobal.getInstance().windowViews.filter { it !== decor && it.isShown }
            for (root in windows) {
                val lp = root.layoutParams as? WindowManager.LayoutParams
                text.append(if (root === decor) "== activity ${activity.javaClass.simpleName}\n" else "== window over it\n")
                dump(root, "", text)
                if (root !== decor && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val centered = root !== decor && (lp?.gravity ?: 0) and Gravity.VERTICAL_GRAVITY_MASK != Gravity.BOTTOM
                canvas.save()
                canvas.translate((bitmap.width - root.width) / 2f, if (centered) (bitmap.height - root.height) / 2f else (bitmap.height - root.height).toFloat())
                root.draw(canvas)
                canvas.restore()
            }
            File(out, "main-screen.txt").writeText(text.toString())
            File(out, "main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println(text)
            println("Wrote ${out.absolutePath}/main-screen.txt and main-screen.png")
        } finally {
            stub.stop()
        }
    }

    private fun dump(v: View, indent: String, sb: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val label = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        sb.append("$indent${v.javaClass.simpleName}$id$label${if (v.isSelected) " [selected]" else ""}\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ", sb)
    }
}
