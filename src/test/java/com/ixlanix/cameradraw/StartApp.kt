package com.ixlanix.cameradraw

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as its users do, with Robolectric as the Android host: the stand-in servers on
 * 127.0.0.1, then the launcher activity of the manifest through App. Prints the texts on the screen
 * and saves it as target/screen.png; with -Dkey=... it then types that key into the key dialog,
 * presses Activate and shows the next screen (target/screen-2.png).
 * Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcherClass = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcherClass, launcher).setup().get()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true || activity.isFinishing }
        show(activity, "screen.png")

        val key = System.getProperty("key") ?: return
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.keyInput).setText(key)
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== dialog || activity.isFinishing }
        show(activity, "screen-2.png")
    }

    private fun show(activity: Activity, name: String) {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val screen = activity.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(screen, texts)
        dialog?.let { collectTexts(it.window!!.decorView, texts) }
        println("Screen of ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finishing)" else ""}:")
        texts.forEach { println("  $it") }

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
        }
        val file = File("target", name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewGroup) (0 until view.childCount).forEach { collectTexts(view.getChildAt(it), texts) }
    }
}
