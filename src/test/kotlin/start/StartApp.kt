/*
 * Runs the app end to end under Robolectric with native graphics. start first calls
 * registerSystemStandIns, which has to come before any activity is built. It then walks the chain
 * of started activities, idling the main looper through settle before it reads each screen. The
 * storePage field is filled during registration and closed again in tearDown.
 */
package start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.update.UpdateChecker
import com.dorvira.picnic.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import mediastore.MediaStoreStandIn
import store.StandInStorePage
import java.io.File
import java.io.FileOutputStream

/**
 * The start: runs the app as Android would (`mvn -o test -Dtest=StartApp`). Starts the manifest's
 * MAIN/LAUNCHER activity with the launcher intent, lets the main looper settle, follows every
 * activity a screen starts, prints each screen with its visible texts and writes a PNG of it to
 * target/screens/ (the tests run in target/).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var storePage: StandInStorePage? = null

    @After
    fun tearDown() {
        storePage?.close()
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        registerSystemStandIns(context)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails the test unless exactly one activity answers the launcher intent.
        val main = context.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        // The explicit class name gives the intent the component that the loop reads with
        // intent.component!!.
        var intent: Intent? = launcher.setClassName(main.packageName, main.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val screens = File("screens").apply { mkdirs() }
        var count = 0
        // The limit of 10 ends chains in which screens keep starting one another.
        while (intent != null && count < 10) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            // Zero padding keeps the files in start order when sorted: the first screen becomes
            // 01-<simple class name>.
            val name = "%02d-%s".format(++count, type.simpleName)
            println("SCREEN $name${if (activity.isFinishing) " (finished)" else ""}")
            visibleTexts(activity.window.decorView).forEach { println("  text: $it") }
            shot(activity.window.decorView, File(screens, "$name.png"))
            // Robolectric hands back and removes the next intent this activity started, or null,
            // which ends the loop; if a screen starts two activities, only the first is followed.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    /** What the device gives the app: its media engine's knowledge of the video, the store page, the media provider. */
    private fun registerSystemStandIns(context: Context) {
        val video = Uri.parse("android.resource://${context.packageName}/${R.raw.plants}")
        // MediaInfo(4000, 0) tells the shadow player that the clip lasts 4000 ms and prepares with
        // no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, video), ShadowMediaPlayer.MediaInfo(4000, 0))
        storePage = StandInStorePage(System.getProperty("picnic.store.version", "3.6.0.1")).also {
            System.setProperty(UpdateChecker.STORE_PAGE_PROPERTY, it.url(context.packageName))
        }
        MediaStoreStandIn.register()
    }

    private fun settle() {
        // The sleeps let work from other threads post to the main looper, about 300 ms in all; the
        // final idle runs whatever arrived during the last sleep.
        repeat(3) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        ShadowLooper.idleMainLooper()
    }

    private fun visibleTexts(view: View): List<String> = when {
        // isShown is false when the view or any of its ancestors is hidden, so whole hidden
        // subtrees are skipped.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shot(root: View, file: File) {
        // createBitmap rejects a zero size, so a view that was never laid out still yields a 1x1
        // image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
