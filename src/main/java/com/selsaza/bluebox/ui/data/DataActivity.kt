/*
 * Shows three purchase statistics pages in a tabbed pager: purchase history, purchase ranking and
 * purchasing power ranking. The starting page comes from the "data" int extra, which defaults to
 * 0, and it is selected only after the tabs are linked to the pager.
 */
package com.selsaza.bluebox.ui.data

import android.os.Bundle
import android.support.v4.app.FragmentPagerAdapter
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import kotlinx.android.synthetic.main.activity_data.*

/**
 * 数据统计
 */

class DataActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data)

        // If there is no intent, the first page is used.
        val index = if (intent != null)
            intent.getIntExtra("data", 0)
        else
            0

        initView(index)
    }

    private fun initView(index: Int) {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            // 标题集合
            val titles = arrayOf("购买记录", "购买排行", "购买力排行")

            // Each call creates a new fragment. getCount limits positions to 0–2.
            override fun getItem(position: Int) =
                when (position) {
                    0 -> BuyHistoryFragment()
                    1 -> BuyFragment()
                    2 -> BuyPowerFragment()
                    else -> throw NullPointerException()
                }

            override fun getCount(): Int = titles.size

            override fun getPageTitle(position: Int): CharSequence? = titles[position]

        }

        // The tabs take their labels from getPageTitle, so this call must come after the adapter
        // is assigned.
        tabLayout.setupWithViewPager(viewPager)

        // For example, an extra of 2 opens the purchasing power ranking page.
        viewPager.currentItem = index
    }
}
