/*
 * Full-screen image browser that pages through a list of image URLs taken from the launching
 * intent and opens at a given index. Each page loads its URL into a zoomable PhotoView with Glide,
 * and a tap on the photo closes the activity.
 */
package com.selsaza.bluebox.ui.common

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.widget.view._ViewPager
import kotlinx.android.synthetic.main.activity_photo.*
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

/**
 * 图片浏览器
 */
class PhotoViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        // Null when the intent is missing or has no such extra. The value is handed to the adapter
        // unchanged.
        val data = intent?.getStringArrayListExtra("data")
        // Falls back to 0, the first page, both when the intent is null and when the extra is
        // absent.
        val itemId = intent?.getIntExtra("FDSAF", 0) ?: 0

        findViewById<_ViewPager>(R.id.viewPager).adapter =
            object : _BasePagerAdapter<String>(R.layout.item_zoom_image, data) {
                override fun bindViewHolder(holder: _ViewsHolder, position: Int, url: String?) {
                    holder.getView<PhotoView>(R.id.iv_image).let {
                        Glide.with(it)
                            .load(url)
                            .into(it)
                    }

                    holder.getView<PhotoView>(R.id.iv_image)
                        .setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
                            override fun onPhotoTap(p0: View?, p1: Float, p2: Float) {
                                finish()
                            }
                        })
                }
            }

        // A value of 3 opens on the fourth image of the list.
        viewPager.currentItem = itemId
    }
}
