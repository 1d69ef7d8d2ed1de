package com.selsaza.bluebox.ui.goods

import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.GoodsGridAdapter
import com.selsaza.bluebox.ui.main.HomeFragment2
import com.selsaza.bluebox.ui.main.MainActivity

/** The names of the goods a grid of goods holds (all loaded rows, not only those on screen). */
fun goodsOf(list: View): List<String> = ((list as RecyclerView).adapter as GoodsGridAdapter).listData.map { it.goods_name }

/** The goods on page [position] of a ViewPager (id [pager]) of fragments kept by [fragments]. */
fun pageGoods(fragments: FragmentManager, pager: Int, position: Int): List<String> =
    goodsOf(fragments.findFragmentByTag("android:switcher:$pager:$position")!!.view!!.findViewById(R.id.recyclerView))

/** The fragments of the home tab's pager. */
fun homePages(host: AppHost): FragmentManager =
    (host.activity as MainActivity).supportFragmentManager.fragments.first { it is HomeFragment2 }.childFragmentManager

/** Whether the image shows drawable [resource]. */
fun shows(image: View, resource: Int): Boolean =
    (image as ImageView).drawable.constantState == image.context.resources.getDrawable(resource, null).constantState
