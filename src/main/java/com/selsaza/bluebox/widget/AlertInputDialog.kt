/*
 * A price-entry dialog that accepts a value only inside a range and passes the typed text to a
 * callback. Invalid input shows a toast and leaves the dialog open, so the user can correct it.
 */
package com.selsaza.bluebox.widget

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.selsaza.bluebox.R
import com.selsaza.core.widget.view._EditText
import com.selsaza.core.widget.view._TextView

class AlertInputDialog(context: Context) : Dialog(context, R.style.dialog_base) {

    init {
        setContentView(R.layout.dialog_input)
        this.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        this.findViewById<_TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    fun show(dealer_price : String, user_price: String,listener: (price: String) -> Unit) {
        this.findViewById<TextView>(R.id.tv_title).setText("输入价格")
        this.findViewById<_EditText>(R.id.edit_message).setHint("改价区间:$dealer_price-$user_price")
        this.findViewById<_TextView>(R.id.tv_confirm).setOnClickListener {
            val message = this.findViewById<_EditText>(R.id.edit_message).text.toString()
            try {
                // Both bounds are inclusive: with bounds 10 and 20, "20" is accepted while "20.5"
                // and "9" are rejected.
                if(message.toDouble()>user_price.toDouble()||message.toDouble()<dealer_price.toDouble()){
                    Toast.makeText(context,"输入的价格必须在${dealer_price}到${user_price}内",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }catch (e:Exception){
                Toast.makeText(context,"输入正确的数字",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The listener gets the string exactly as typed, not the parsed number.
            listener(message)
            dismiss()
        }
        show()
    }
}
