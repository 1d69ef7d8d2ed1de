/*
 * Builds a product share card from the goods data passed to show and the current user's dealer
 * info, including a QR code that encodes a redirect link. It then offers four actions. The WeChat
 * and Moments actions render the card view to a bitmap, write it as a JPEG into the external cache
 * directory and hand that path to ShareSDK. Copy-link puts the same link on the clipboard, and
 * save writes the bitmap into the public Downloads folder and asks the media scanner to index it.
 * Constructing the dialog only sets the layout and the close button, so show(...) must be called
 * to fill the views and attach the other listeners.
 */
package com.selsaza.bluebox.widget

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.view.View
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
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.util.QRCode
import com.selsaza.core.utils._Files
import com.selsaza.core.utils._Systems

import java.io.File
import java.net.URLEncoder

import org.jetbrains.anko.dip

class ShareDialog(private val activity: Activity) : Dialog(activity, R.style.dialog_base) {
    init {
        setContentView(R.layout.dialog_share)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    fun getActivity() = activity
    fun show(goods_id: String, goods_name: String, goods_img: String, totalMoneyMax: String, totalTaxFeeMax: String, county_logo: String, goodsSn: String) {
        // The inner item-detail path, with goods_id, dealers_id and staff_id (an empty string when
        // staff_id is null), is URL-encoded into one q parameter so its & and = stay part of q.
        // For example, goods_id 5 gives q=%2Fitem-detail%3Fid%3D5%26dealers_id%3D...
        val link = Constant.BASE_HOST + "wechat/redirect.html?q=" + (URLEncoder.encode("/item-detail?id=" + goods_id + "&dealers_id=" + UserInfoManager.dealers_id + "&staff_id=" + (UserInfoManager.staff_id ?: "")))
        with(findViewById<ImageView>(R.id.iv_image)) { Glide.with(this).load(goods_img).into(this) }
        findViewById<TextView>(R.id.tv_storeName).text = UserInfoManager.dealers_name
        findViewById<TextView>(R.id.tv_tax).text = "(含税¥$totalTaxFeeMax)"
        findViewById<TextView>(R.id.tv_price).text = "¥$totalMoneyMax"
        findViewById<TextView>(R.id.tv_desc).text = "货号:$goodsSn"
        with(findViewById<ImageView>(R.id.iv_logo)) {
            Glide.with(this).load(county_logo).into(this)
        }
        // The QR code size is 80dp converted to pixels for this device's density.
        findViewById<ImageView>(R.id.iv_qCode).setImageBitmap(QRCode.createQRCode(link, activity.dip(80)))
        findViewById<TextView>(R.id.tv_wx).setOnClickListener {

            // The capture shows the card exactly as laid out on screen, so the dialog must already
            // be visible when a button is tapped.
            val bitmap = screenCapture(findViewById(R.id.layout_context))
            // The current-millisecond timestamp names the file, so each share writes a new file
            // rather than overwriting an earlier one.
            val file = File(it.context.externalCacheDir, "${System.currentTimeMillis()}.jpg")
            _Files.saveToFile(bitmap, file.path)

            val sp = Platform.ShareParams()
            sp.title = "我帮你挑选了一款商品，赶紧下单支付吧"
            sp.text = goods_name
            sp.imageUrl = goods_img
            // share as image
            sp.shareType = 2
            sp.imagePath = file.path
            // The friends share also sets imageUrl, while the Moments share below sets url
            // instead; both send the captured file through imagePath.
            ShareSDK.getPlatform(Wechat.NAME).share(sp)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_title).text = goods_name
        findViewById<TextView>(R.id.tv_wxCircle).setOnClickListener {

            val bitmap = screenCapture(findViewById(R.id.layout_context))
            val file = File(it.context.externalCacheDir, "${System.currentTimeMillis()}.jpg")
            _Files.saveToFile(bitmap, file.path)

            val sp = Platform.ShareParams()
            sp.title = "我帮你挑选了一款商品，赶紧下单支付吧"
            sp.text = goods_name
            // share as image
            sp.shareType = 2
            sp.imagePath = file.path
            sp.url = link
            ShareSDK.getPlatform(WechatMoments.NAME).share(sp)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_link).setOnClickListener {
            _Systems.copy(it.context, link)
            Toast.makeText(getActivity(), "已复制到粘贴板", Toast.LENGTH_SHORT).show()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            Toast.makeText(it.context, "已保存到相册", Toast.LENGTH_SHORT).show()
            val bitmap = screenCapture(findViewById(R.id.layout_context))
            // The file goes to the public Downloads folder rather than the cache, so it outlives
            // the app's cache.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "${System.currentTimeMillis()}.jpg")
            _Files.saveToFile(bitmap, file.path);

            // This broadcast asks the media scanner to index the new file so that gallery apps can
            // list it.
            getActivity().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            dismiss()
        }
        // Dialog.show() runs only after every view is filled and every listener is bound; calling
        // this method again rebinds all listeners with the new values.
        show()
    }


    /**
     * Allocates an ARGB_8888 bitmap the size of v and draws v onto it, which costs 4 bytes per
     * pixel (a 300×400 px view takes 480,000 bytes). It needs v to be laid out, because
     * createBitmap rejects a zero width or height.
     */
    private fun screenCapture(v: View): Bitmap {
        val b1 = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b1)
        v.draw(c)
        return b1
    }
}
