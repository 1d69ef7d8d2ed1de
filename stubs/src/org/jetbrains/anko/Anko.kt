// Stand-in for Anko (org.jetbrains.anko): only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

/** Describes an alert dialog; nothing is shown until [show]. */
interface AlertBuilder<out D : DialogInterface> {
    // Reading title, message or customView here gives back the last value set, whereas Anko's own
    // builder marks these getters as errors and throws if they are read.
    var title: CharSequence?
    var message: CharSequence?
    var customView: View?

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: D) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: D) -> Unit)
    /** A list of the items' `toString()`; a tap closes the dialog and reports the item and its index. */
    fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit)
    fun show(): D
}

/** [AlertBuilder] on the platform's AlertDialog.Builder. */
class AndroidAlertBuilder(ctx: Context) : AlertBuilder<DialogInterface> {
    private val builder = AlertDialog.Builder(ctx)

    override var title: CharSequence? = null
        set(value) {
            field = value
            builder.setTitle(value)
        }

    override var message: CharSequence? = null
        set(value) {
            field = value
            builder.setMessage(value)
        }

    override var customView: View? = null
        set(value) {
            field = value
            builder.setView(value)
        }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit) {
        val labels = items.map { it.toString() }.toTypedArray()
        builder.setItems(labels) { dialog, which -> onItemSelected(dialog, items[which], which) }
    }

    override fun show(): DialogInterface = builder.show()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply(init)

fun <D : DialogInterface> AlertBuilder<D>.okButton(handler: (dialog: D) -> Unit) =
    positiveButton(android.R.string.ok, handler)

fun <D : DialogInterface> AlertBuilder<D>.cancelButton(handler: (dialog: D) -> Unit) =
    negativeButton(android.R.string.cancel, handler)

/** [value] density-independent pixels in whole pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

/**
 * This getter gives currentTextColor, whereas Anko marks the textColor getter as an error and
 * throws if it is read.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }
