/*
 * Shows a full-width dialog pinned to the bottom of the screen that shares one material item as a
 * web-page link. The constructor does all the work: it configures the window, builds the share URL
 * from the item id and dealer id, shows a preview image and the item text, and binds the close,
 * WeChat, Moments and copy-link actions. The preview and the share thumbnail use the same image
 * rule: the first entry of img_arr when it has entries, otherwise goods_img. Every action ends by
 * dismissing the dialog.
 */
package com.selsaza.bluebox.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.bumptech.glide.Glide
import com.selsaza.bluebox.Constant
import com.selsaza.bluebox.R
import com.selsaza.bluebox.entity.material.MaterialListEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.core.utils._Systems

class ShareMaterialDialog(private val activity: Activity, item: MaterialListEntity.Item) : Dialog(activity) {
    init {
        // requestFeature must come before setContentView, because Android throws once content has
        // been added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_share_material)
        // The window attributes are edited and then assigned back, because the width and gravity
        // only take effect on that reassignment.
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.gravity = Gravity.BOTTOM
        window?.attributes = lp
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // This URL is built once and shared by both share buttons and the copy-link action; the id
        // and dealers_id are inserted as they stand.
        val shareUrl = Constant.BASE_HOST + "wechat/#/good-material?id=${item.id}&dealers_id=${UserInfoManager.dealers_id}"

        // isNullOrEmpty treats a null list and an empty list the same, so either one falls back to
        // goods_img.
        if (item.img_arr.isNullOrEmpty()) {
            Glide.with(findViewById<ImageView>(R.id.iv_goods)).load(item.goods_img).into(findViewById(R.id.iv_goods))
        } else {
            Glide.with(findViewById<ImageView>(R.id.iv_goods)).load(item.img_arr[0]).into(findViewById(R.id.iv_goods))
        }
        findViewById<TextView>(R.id.tv_name).text = item.content
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
        // The friends and Moments handlers differ only in the platform they pass to
        // ShareSDK.getPlatform.
        findViewById<TextView>(R.id.tv_wx).setOnClickListener {
            val sp = Platform.ShareParams()
            sp.title = item.title
            sp.text = item.content
            // share as web page
            sp.shareType = Platform.SHARE_WEBPAGE
            if (item.img_arr.isNullOrEmpty()) {
                sp.imageUrl = item.goods_img
            } else {
                sp.imageUrl = item.img_arr[0]
            }
            sp.url = shareUrl
            ShareSDK.getPlatform(Wechat.NAME).share(sp)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_wxCircle).setOnClickListener {
            val sp = Platform.ShareParams()
            sp.title = item.title
            sp.text = item.content
            // share as web page
            sp.shareType = Platform.SHARE_WEBPAGE
            if (item.img_arr.isNullOrEmpty()) {
                sp.imageUrl = item.goods_img
            } else {
                sp.imageUrl = item.img_arr[0]
            }
            sp.url = shareUrl
            ShareSDK.getPlatform(WechatMoments.NAME).share(sp)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_link).setOnClickListener {
            _Systems.copy(it.context, shareUrl)
            // The activity is used as the Toast context.
            Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show()
            dismiss()
        }
    }

    fun getActivity() = activity
}
