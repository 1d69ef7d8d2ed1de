/*
 * A confirmation dialog with a message and two buttons; the close icon and cancel button dismiss
 * it by default. Each show variant fills in the text and rebinds the buttons so that each one runs
 * its callback before dismissing, replacing whatever handler the previous call set.
 */
package com.selsaza.bluebox.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.core.widget.view._TextView

class AlertConfirmDialog(context: Context) : Dialog(context, R.style.dialog_base) {

    init {
        setContentView(R.layout.dialog_confirm)
        this.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        this.findViewById<_TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    /**
     * The single-callback form left-aligns the message and leaves cancel with its plain dismiss
     * from init.
     */
    fun show(message: String, listener: View.OnClickListener) {

        this.findViewById<TextView>(R.id.tv_message).setText(message)
        this.findViewById<TextView>(R.id.tv_message).setGravity(Gravity.LEFT)
        this.findViewById<_TextView>(R.id.tv_confirm).setOnClickListener {
            listener.onClick(it)
            dismiss()
        }
        show()
    }

    /**
     * The two-button form relabels both buttons, and its right listener replaces the plain dismiss
     * on the cancel button; message gravity is not changed here.
     */
    fun show(message: CharSequence, buttonLeft: String, leftListener: View.OnClickListener,
             buttonRight: String, rightListener: View.OnClickListener) {
        this.findViewById<TextView>(R.id.tv_message).setText(message)
        this.findViewById<_TextView>(R.id.tv_confirm).setText(buttonLeft)
        this.findViewById<_TextView>(R.id.tv_confirm).setOnClickListener {
            leftListener.onClick(it)
            dismiss()
        }
        this.findViewById<_TextView>(R.id.tv_cancel).setText(buttonRight)
        this.findViewById<_TextView>(R.id.tv_cancel).setOnClickListener {
            rightListener.onClick(it)
            dismiss()
        }
        show()
    }

    fun show2(message: CharSequence, buttonLeft: String, leftListener: View.OnClickListener,
              buttonRight: String, rightListener: View.OnClickListener) {
        // Gravity is set before delegating because show does not reset it, so the left alignment
        // carries through.
        this.findViewById<TextView>(R.id.tv_message).setGravity(Gravity.LEFT)
        show(message, buttonLeft, leftListener, buttonRight, rightListener)
    }
}
