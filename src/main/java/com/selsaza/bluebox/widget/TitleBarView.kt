/*
 * Provides a reusable title bar that inflates layout_title_bar into itself and configures it once
 * from XML attributes. Those attributes set the title text, whether the back button shows, and
 * optional right-side text and icon. Every constructor funnels into init, and the view offers no
 * methods for changing the bar afterwards.
 */
package com.selsaza.bluebox.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selsaza.bluebox.R

class TitleBarView : RelativeLayout {

    /**
     * Every constructor delegates to init, so inflation and attribute reading happen the same way
     * however the view is created.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // Passing attachToRoot as true makes the layout's views children of this RelativeLayout,
        // which is why the findViewById calls below find them.
        inflater.inflate(R.layout.layout_title_bar, this, true)
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        val title = a.getString(R.styleable.TitleBarView_tb_title)
        // A null or empty title leaves the text that layout_title_bar defines.
        if(!TextUtils.isEmpty(title)){
            findViewById<TextView>(R.id.tv_titleBar_title).text = title
        }
        // The default is true, so the back button stays unless tb_back is false. When it is false,
        // the button becomes INVISIBLE, which keeps its space, and loses its click listener.
        val back = a.getBoolean(R.styleable.TitleBarView_tb_back, true)
        if(!back){
            findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(null)
        }
        val right = a.getString(R.styleable.TitleBarView_tb_right)
        // Right text made only of whitespace is ignored, and the right TextView then keeps its
        // layout visibility.
        if (right != null && !right.isBlank()) {
            findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_titleBar_right).text = right

        }
        // An icon also reveals the right TextView and sits on its right side, so text and icon can
        // appear together. setCompoundDrawables draws nothing without bounds, so the bounds are
        // first set to the icon's intrinsic size.
        val rightIcon = a.getDrawable(R.styleable.TitleBarView_tb_rightIcon)
        if (rightIcon != null) {
            findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
            rightIcon.setBounds(0, 0, rightIcon.intrinsicWidth, rightIcon.intrinsicHeight)
            findViewById<TextView>(R.id.tv_titleBar_right).setCompoundDrawables(null, null, rightIcon, null)

        }
        // The TypedArray is recycled only after every attribute has been read.
        a.recycle()
    }
}
