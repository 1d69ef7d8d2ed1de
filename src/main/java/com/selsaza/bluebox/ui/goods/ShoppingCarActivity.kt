/*
 * Each time onCreate runs, a new ShoppingCarFragment is put into this activity's layout_content
 * container, replacing any fragment already there.
 */
package com.selsaza.bluebox.ui.goods

import android.os.Bundle

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.ui.main.ShoppingCarFragment

class ShoppingCarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_car)
        supportFragmentManager.beginTransaction().replace(com.momtime.store.R.id.layout_content, ShoppingCarFragment()).commit()
    }
}
