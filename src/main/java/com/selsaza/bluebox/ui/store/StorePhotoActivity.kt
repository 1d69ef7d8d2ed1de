/*
 * Shows one group of the current user's verification photos, chosen by the Int extra "data". Keys
 * 1 and 4 show a single image in iv_left and hide iv_right. Key 2 shows card_pre and card_back
 * side by side. Key 3 shows the first two shop_pre photos. Every image is loaded with Glide using
 * 8dp rounded corners, and each branch also sets the title bar and the name label to the same
 * text.
 */
package com.selsaza.bluebox.ui.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.manager.UserInfoManager

import org.jetbrains.anko.dip

class StorePhotoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_business)
        // A missing intent or a missing extra both fall back to key 1.
        val key = intent?.getIntExtra("data", 1) ?: 1
        initView(key)
    }

    /**
     * A key outside 1 to 4 matches no branch, so the titles and both images keep whatever the
     * layout defines.
     */
    private fun initView(key: Int) {
        // When userInfo is null, each branch still sets its titles and hides the right view where
        // it does so, but loads no images.
        val userInfo = UserInfoManager.userInfo
        when (key) {
            1 -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "营业执照"
                findViewById<TextView>(R.id.tv_name).text = "营业执照"
                val rightImage = findViewById<ImageView>(R.id.iv_right)
                // The single-photo cases hide iv_right so only the left slot is visible.
                rightImage.visibility = View.GONE
                if (userInfo != null) {
                    // 营业执照
                    if (userInfo.license.size >= 1) {
                        val licenseImage = findViewById<ImageView>(R.id.iv_left)
                        // dip(8) turns 8dp into pixels for the current screen density before
                        // RoundedCorners uses it.
                        Glide.with(licenseImage).load(userInfo.license[0])
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8))))
                                .into(licenseImage)
                    }
                }
            }

            2 -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "身份证"
                findViewById<TextView>(R.id.tv_name).text = "身份证"
                if (userInfo != null) {
                    // 身份证
                    val cardPreImage = findViewById<ImageView>(R.id.iv_left)
                    // card_pre and card_back are passed to Glide whole, with no size check or
                    // indexing, unlike the list-backed cases.
                    Glide.with(cardPreImage).load(userInfo.card_pre)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8))))
                            .into(cardPreImage)
                    val cardBackImage = findViewById<ImageView>(R.id.iv_right)
                    Glide.with(cardBackImage).load(userInfo.card_back)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8))))
                            .into(cardBackImage)
                }
            }

            3 -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "店铺外景"
                findViewById<TextView>(R.id.tv_name).text = "店铺外景"
                if (userInfo != null) {
                    // 店铺外景
                    if (userInfo.shop_pre.size >= 2) {
                        val shop_pre_A = findViewById<ImageView>(R.id.iv_left)
                        Glide.with(shop_pre_A).load(userInfo.shop_pre[0])
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8))))
                                .into(shop_pre_A)
                        val shop_pre_B = findViewById<ImageView>(R.id.iv_right)
                        Glide.with(shop_pre_B).load(userInfo.shop_pre[1])
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8))))
                                .into(shop_pre_B)
                    }
                }
            }

            4 -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "店内照"
                findViewById<TextView>(R.id.tv_name).text = "店内照"
                val rightImage = findViewById<ImageView>(R.id.iv_right)
                // Same pattern as key 1: only the first shop_back entry is shown, and the right
                // slot is hidden.
                rightImage.visibility = View.GONE
                if (userInfo != null) {
                    // 店内照
                    if (userInfo.shop_back.size >= 1) {
                        val shopBackImage = findViewById<ImageView>(R.id.iv_left)
                        Glide.with(shopBackImage).load(userInfo.shop_back[0])
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(8))))
                                .into(shopBackImage)
                    }

                }
            }
        }
    }

}
