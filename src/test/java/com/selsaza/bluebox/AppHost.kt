package com.selsaza.bluebox

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.selsaza.bluebox.server.StoreServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import rx.functions.Action0
import rx.plugins.RxJavaHooks
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's host: starts the store server stand-in, points Constant.BASE_HOST at it, launches the
 * manifest's launcher activity under Robolectric and follows the activities the app starts and
 * finishes (with their results). `mvn test -Dtest=AppHost -Dsteps=<file>` runs the user steps of
 * the file (see step()), printing the screen after each and saving it as a PNG in target/apphost.
 * Tests use the same helpers.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    companion object {
        /** Requests in flight on RxJava's schedulers; LoadData posts its reply before one ends. */
        private val pending = AtomicInteger()
        /** One stand-in for the JVM: Retrofit keeps the first base URL it is given. */
        val server: StoreServer by lazy { StoreServer().apply { start() } }

        init {
            RxJavaHooks.setOnScheduleAction { action ->
                pending.incrementAndGet()
                Action0 { try { action.call() } finally { pending.decrementAndGet() } }
            }
        }
    }

    private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int)

    private val stack = ArrayList<Screen>()
    private var shot = 0

    val activity: Activity? get() = stack.lastOrNull()?.controller?.get()

    /** Starts the app fresh: the stand-in's state is its seed again. */
    fun start(): AppHost {
        server.reset()
        Constant.BASE_HOST = server.baseUrl
        val app = RuntimeEnvironment.getApplication()
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        settle()
        return this
    }

    /** Starts the app and logs in with a password: the boss by default, or a staff member of [store]. */
    fun login(tel: String = "13800000001", password: String = "boss123", store: String? = null): AppHost {
        start().step("dialog 同意")
        if (store != null) step("tap 员工登录").step("type edit_store $store")
        return step("type edit_phone $tel").step("type edit_pwd $password").step("tap tv_login")
    }

    /**
     * One user step: `tap <id or text>`, `type <id> <text>`, `dialog ok|cancel|<text>`, `back`,
     * `sms <phone> [<id>]` (types the last code the stand-in sent to the phone, into edit_code), `tap <id>/<text>`
     * (the text within the view of that id; `<id>/#<n>` its child n), `search <id>` (the keyboard's search key in that field),
     * `launch <activity> [<name>=<value> ...]` (starts a manifest activity that nothing in the app opens,
     * with string extras), `wait <ms>` (lets that much time pass: delayed tasks and countdowns run).
     * `<id>#<n>` is the n-th visible view with that id (from 1). `keyboard` opens the soft keyboard over the screen and
     * closes it again; `pick <column> <value>` turns column n (from 1) of the picker dialog on screen to the row showing the value;
     * `rotate` turns the device: the screen is made anew from its saved state, its fragments restored by their manager.
     */
    fun step(line: String): AppHost {
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        when (words[0]) {
            "tap" -> click(find(words.drop(1).joinToString(" ")))
            "type" -> (find(words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "search" -> (find(words[1]) as EditText).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
            "dialog" -> dialog(words.drop(1).joinToString(" "))
            "back" -> dialog()?.takeIf { it.isShowing }?.onBackPressed() ?: activity!!.onBackPressed()
            "sms" -> (find(words.getOrElse(2) { "edit_code" }) as EditText).setText(server.lastCode(words[1]))
            "launch" -> launch(words[1], line.trim().split(Regex("\\s+")).drop(2))
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(words[1].toLong()))
            "keyboard" -> keyboard()
            "pick" -> pick(words[1].toInt(), words[2])
            "rotate" -> stack.last().controller.recreate()
            else -> error("unknown step: $line")
        }
        settle()
        return this
    }

    /** The visible texts of the screen and of a showing dialog, the latest toast and dialog. */
    fun screen(): String = buildString {
        append("screen: ").append(activity?.javaClass?.simpleName ?: "(app closed)").append('\n')
        activity?.let { texts(it.window.decorView, this) }
        dialog()?.takeIf { it.isShowing }?.let { append("dialog:\n"); texts(it.window!!.decorView, this) }
        ShadowToast.getTextOfLatestToast()?.let { append("toast: ").append(it).append('\n') }
    }

    /** Writes the screen as a PNG. */
    fun save(dir: File = File("target/apphost")): File {
        val view = (dialog()?.takeIf { it.isShowing }?.window ?: activity!!.window).decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        dir.mkdirs()
        return File(dir, "step-${shot++}.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    @Test
    fun run() {
        start()
        println(screen()).also { save() }
        System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() }
            ?.filter { it.isNotBlank() && !it.trimStart().startsWith("#") }
            ?.forEach { line ->
                println("> $line")
                step(line)
                println(screen()).also { save() }
                logs()
            }
    }

    private var logged = 0

    /** The stand-ins' log lines since the last call: what sharing and payment say they did. */
    private fun logs() {
        val lines = ShadowLog.getLogs()
        lines.drop(logged).filter { it.tag in setOf("ShareSDK", "UnifyPayPlugin", "UPPayAssistEx") }.forEach { println("log ${it.tag}: ${it.msg}") }
        logged = lines.size
    }

    /**
     * The soft keyboard opens and closes as on a device: the window's visible frame (the display, under Robolectric)
     * loses a keyboard's height and gets it back, and the screen's layout listeners hear of each.
     */
    private fun keyboard() {
        val display = ShadowDisplay.getDefaultDisplay()
        val height = display.height
        for (visible in listOf(height - (260 * RuntimeEnvironment.getApplication().resources.displayMetrics.density).toInt(), height)) {
            shadowOf(display).setHeight(visible)
            activity!!.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
            settle()
        }
    }

    /** Turns column [column] (from 1) of the picker dialog on screen to the row showing [value], telling its listener as a swipe does. */
    private fun pick(column: Int, value: String) {
        val picker = pickers()[column - 1]
        val row = picker.displayedValues?.indexOf(value)?.takeIf { it >= 0 }?.plus(picker.minValue) ?: value.toInt()
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker, row, true)
    }

    /** The columns shown by the picker dialog on screen, in layout order. */
    fun pickers(): List<NumberPicker> {
        fun pickers(view: View): List<NumberPicker> =
            if (view is NumberPicker) listOf(view) else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { pickers(group.getChildAt(it)) } } ?: emptyList()
        return pickers(dialog()!!.window!!.decorView).filter { it.isShown }
    }

    /** The dialog on top: the latest still showing (one may show over another), else the latest. */
    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } ?: ShadowDialog.getLatestDialog()

    private fun dialog(choice: String) {
        // Framework and support alert dialogs both give their buttons these ids.
        val root = dialog()!!.window!!.decorView
        val button = mapOf("ok" to android.R.id.button1, "cancel" to android.R.id.button2)[choice]?.let { root.findViewById<View>(it) }
        click(button ?: byText(root, choice)!!)
    }

    private fun find(name: String): View {
        // "<id>/<text>": the text within the view of that id (a tab, a list row), where the same text shows elsewhere too;
        // "<id>/#<n>": its child n (a row of a list, from 0).
        val app = RuntimeEnvironment.getApplication()
        if (app.resources.getIdentifier(name.substringBefore('/'), "id", app.packageName) != 0 && '/' in name) {
            val (parent, inner) = find(name.substringBefore('/')) to name.substringAfter('/')
            return (if (inner.startsWith("#")) (parent as ViewGroup).getChildAt(inner.drop(1).toInt()) else byText(parent, inner)) ?: error("no view $name on ${screen()}")
        }
        val nth = name.substringAfter('#', "1").toIntOrNull() ?: 1
        val id = app.resources.getIdentifier(name.substringBefore('#'), "id", app.packageName)
        val roots = listOfNotNull(dialog()?.takeIf { it.isShowing }?.window?.decorView, activity?.window?.decorView)
        return roots.firstNotNullOfOrNull { root -> if (id != 0) withId(root, id).getOrNull(nth - 1) else null }
            ?: roots.firstNotNullOfOrNull { byText(it, name) }
            ?: error("no view $name on ${screen()}")
    }

    /** The visible views with [id] under [view], in layout order. */
    private fun withId(view: View, id: Int): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> listOfNotNull(view.takeIf { it.id == id }) + (0 until view.childCount).flatMap { withId(view.getChildAt(it), id) }
        else -> listOfNotNull(view.takeIf { it.id == id })
    }

    private fun byText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { byText(view.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the view, or the nearest ancestor that takes clicks; picks a list row through its list. */
    private fun click(view: View) {
        var target: View? = view
        while (target != null && !target.isClickable) {
            // A row of a list (a list dialog's items) is picked through its list.
            val list = target.parent as? AdapterView<*>
            if (list != null) {
                val at = list.getPositionForView(target)
                list.performItemClick(target, at, list.getItemIdAtPosition(at))
                return
            }
            target = target.parent as? View
        }
        (target ?: view).performClick()
    }

    private fun texts(view: View, out: StringBuilder) {
        if (!view.isShown) return
        if (view is TextView && (view.text.isNotEmpty() || view is EditText)) {
            val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else "-"
            out.append("  ").append(name).append(": ").append(view.text.ifEmpty { "(${view.hint ?: ""})" }).append('\n')
        }
        // Robolectric draws a web view blank: what it was given to show instead.
        if (view is WebView) shadowOf(view).let { web ->
            out.append("  web: ").append(web.lastLoadedUrl ?: (web.lastLoadDataWithBaseURL?.data ?: web.lastLoadData?.data)?.take(120)?.replace('\n', ' ')).append('\n')
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun launch(intent: Intent, requestCode: Int) {
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.controller.get().finish() }
        stack.lastOrNull()?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        stack += Screen(Robolectric.buildActivity(type, intent).setup(), requestCode)
    }

    /** Starts the manifest activity [name] (its simple or full class name) with [extras] given as name=value. */
    private fun launch(name: String, extras: List<String>) {
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_ACTIVITIES).activities!!
        val info = activities.firstOrNull { it.name == name || it.name.substringAfterLast('.') == name } ?: error("no activity $name in the manifest")
        val intent = Intent().setClassName(app, info.name)
        extras.forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        launch(intent, -1)
    }

    /**
     * Plays the device's part for an intent that leaves the app: the gallery hands back a picture file and the
     * camera writes one where it is asked to; any other (dialer, browser, installer) is only printed.
     */
    private fun device(started: ShadowActivity.IntentForResult) {
        val intent = started.intent
        println("(outside the app: ${intent.action} ${intent.dataString ?: ""})")
        val result = when (intent.action) {
            Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT -> Intent().setData(Uri.fromFile(picture()))
            MediaStore.ACTION_IMAGE_CAPTURE -> Intent().also {
                val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                RuntimeEnvironment.getApplication().contentResolver.openOutputStream(output)!!.use { out -> picture().inputStream().use { it.copyTo(out) } }
            }
            else -> return
        }
        shadowOf(activity!!).receiveResult(intent, Activity.RESULT_OK, result)
    }

    /** A small picture, one solid colour, as a photo the user took or picked. */
    private fun picture(): File {
        val bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0x33, 0x66, 0x99)) }
        return File(RuntimeEnvironment.getApplication().cacheDir, "device-${System.nanoTime()}.png")
            .also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** Waits for replies, then starts and closes activities as the app asked, until all is still. */
    private fun settle() {
        while (true) {
            idle()
            val started = activity?.let { shadowOf(it).nextStartedActivityForResult }
            if (started != null) {
                val intent = started.intent
                if (intent.component?.packageName == RuntimeEnvironment.getApplication().packageName) launch(intent, started.requestCode)
                else device(started)
                continue
            }
            val closed = stack.indexOfLast { it.controller.get().isFinishing }.takeIf { it >= 0 } ?: return
            val screen = stack.removeAt(closed)
            val wasTop = closed == stack.size
            screen.controller.pause().stop().destroy()
            // The result goes to the screen below, also when the one that closed was not on top (it opened another first).
            val caller = stack.getOrNull(closed - 1) ?: continue
            val finished = shadowOf(screen.controller.get())
            if (screen.requestCode >= 0) shadowOf(caller.controller.get()).callOnActivityResult(screen.requestCode, finished.resultCode, finished.resultIntent)
            if (wasTop) caller.controller.resume()
        }
    }

    fun idle() {
        val deadline = System.currentTimeMillis() + 20_000
        val looper = shadowOf(Looper.getMainLooper())
        do {
            looper.idle()
            if (pending.get() == 0 && looper.isIdle && !loadingPictures()) return
            Thread.sleep(5)
        } while (System.currentTimeMillis() < deadline)
        error("no reply within 20 s")
    }

    /** Whether Glide, on threads of its own, is still fetching a picture from the stand-in for a view on screen. */
    private fun loadingPictures(): Boolean {
        fun loading(view: View): Boolean = view.isShown && ((view.tag as? com.bumptech.glide.request.Request)?.isRunning == true ||
            view is ViewGroup && (0 until view.childCount).any { loading(view.getChildAt(it)) })
        return listOfNotNull(activity?.window?.decorView, dialog()?.takeIf { it.isShowing }?.window?.decorView).any(::loading)
    }
}
