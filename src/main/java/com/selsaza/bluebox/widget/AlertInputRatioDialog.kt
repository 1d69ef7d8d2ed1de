/*
 * A dialog for entering a ratio that accepts any number of zero or more. On confirm it calls the
 * callback with the typed text and closes; otherwise it shows a toast and stays open.
 */
package com.selsaza.bluebox.widget

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.Toast
import com.selsaza.bluebox.R
import com.selsaza.core.widget.view._EditText
import com.selsaza.core.widget.view._TextView

class AlertInputRatioDialog(context: Context) : Dialog(context, R.style.dialog_base) {

    init {
        setContentView(R.layout.dialog_input_ratio)
        this.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        this.findViewById<_TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    fun show( listener: (ratio : String) -> Unit) {
        this.findViewById<_TextView>(R.id.tv_confirm).setOnClickListener {
            val message = this.findViewById<_EditText>(R.id.edit_message).text.toString()
            try {
                // Zero is accepted; only negative values such as "-1" are rejected here.
                if(message.toDouble()<0) {
                    Toast.makeText(context, "请输入正数", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }catch (e:Exception){
                Toast.makeText(context,"输入正确的数字",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            listener(message)
            dismiss()
        }
        show()
    }
}
