/*
 * Binds each material item into a list row: author, date, view count, a tagged title, a goods
 * summary with tax and earnings, an image grid, and share, download and like counters. The share,
 * download and like handlers change the item object in place, update the row text at once, and
 * send a request keyed by the item id through LoadData. Like requests share one LoadData whose
 * completion calls notifyDataSetChanged, so every row is redrawn from the already changed items.
 * When isOnlyMaterial is true, no empty layout is set and each row hides its "more" section.
 */
package com.selsaza.bluebox.adapter

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.material.MaterialListEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.common.PhotoViewActivity
import com.selsaza.bluebox.ui.goods.GoodsDetailActivity
import com.selsaza.bluebox.ui.goods.MaterialDetailActivity
import com.selsaza.bluebox.util.FileUtils
import com.selsaza.bluebox.widget.ShareMaterialDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IComplete
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Systems
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import java.io.File

class MaterialAdapter(
    val activity: Activity,
    val isOnlyMaterial : Boolean = false
) : _BaseRecyclerAdapter<MaterialListEntity.Item>(R.layout.item_material) {

  /**
   * Shared by all rows for like toggles; when a request completes, the whole list rebinds from the
   * item fields the click handler already changed.
   */
  private val zanData = LoadData<VoidEntity>(Api.TogglePoint, activity).apply {
    _setOnLoadingListener(object :SimpleRequestListener<VoidEntity>(){
      override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
        notifyDataSetChanged()
      }
    })
  }

  init {
    if (!isOnlyMaterial) {
      // The empty placeholder is set only in full list mode, not when isOnlyMaterial is true.
      _setEmptyLayout(R.layout.layout_empty)
    }
  }

  override fun bindViewHolder(holder: _ViewHolder, position: Int, material: MaterialListEntity.Item) {
    val logoView = holder.getView<ImageView>(R.id.iv_logo)
    Glide.with(logoView).load(material.dealers_img).into(logoView)
    holder.getView<TextView>(R.id.tv_dealersName).text = material.dealers_name
    holder.getView<TextView>(R.id.tv_date).text = material.created_at_str
    holder.getView<TextView>(R.id.tv_eye).text = material.click_num.toString()

    // Keywords are joined with commas between two # marks and coloured, then the title is
    // appended. For example, keywords ["a","b"] and title "T" show "#a,b#T", and empty keywords
    // show "##".
    holder.getView<TextView>(R.id.tv_title).text =
        _Span.newSpan("#${material.keywords.joinToString(",")}#")
            .setTextColor(Color.parseColor("#15BED3"))
            .append(material.title).build()

    holder.getView<TextView>(R.id.tv_content).text = material.content

    val goodsView = holder.getView<ImageView>(R.id.iv_goods)
    Glide.with(goodsView).load(material.goods_img).into(goodsView)
    holder.getView<TextView>(R.id.tv_goodsName).text = material.goods_name
    holder.getView<TextView>(R.id.tv_guidePrice).text = "¥${material.totalMoneyStr}"

    holder.getView<TextView>(R.id.tv_totalTaxFee).apply {
      text = "(含税¥${material.totalTaxFeeStr})"
      setOnClickListener {
        // The tax rule dialog opens only after config has loaded; before that the tap does
        // nothing, and a null rule shows an empty message.
        if (UserInfoManager.config != null) {
          activity.alert {
            title = "税金规则"
            message = UserInfoManager.config!!.goods_tax_rule ?: ""
            positiveButton(android.R.string.ok) {
            }
          }.show()
        }
      }
    }
    holder.getView<TextView>(R.id.tv_earnings).apply {
      // Only isBoss users see the earnings text; for everyone else the view is removed from the
      // layout.
      if (UserInfoManager.isBoss) {
        text = "赚¥${material.earnings}"
      } else {
        visibility = View.GONE
      }
    }

    if (isOnlyMaterial) {
      holder.getView<View>(R.id.layout_more).visibility = View.GONE
    }

    holder.getView<View>(R.id.layout_goods).setOnClickListener {
      it.context.startActivity<GoodsDetailActivity>("data" to material.goods_id)
    }

    val shareTv = holder.getView<TextView>(R.id.tv_share)
    shareTv.text = "分享${material.share_num}"
    // The dialog opens and the count request is sent, and the local count rises at once without
    // waiting for a server reply.
    shareTv.setOnClickListener {
      ShareMaterialDialog(activity, material).show()
      LoadData<VoidEntity>(Api.AddShareNum)._refreshData(material.id)
      ++material.share_num
      shareTv.text = "分享${material.share_num}"
    }

    val gridRecyclerView = holder.getView<RecyclerView>(R.id.gridRecyclerView)
    // A new inner adapter is built on every bind, so the grid always shows this item's img_arr.
    gridRecyclerView.adapter = object :_BaseRecyclerAdapter<String>(R.layout.item_grid_material, material.img_arr){
      override fun bindViewHolder(vh: _ViewHolder, p: Int, url: String) {
        val view = vh.getView<ImageView>(R.id.iv_image)
        Glide.with(view)
            .load(url)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(view.context.dip(8)))).into(view)

        // The list is cast to ArrayList so it can be put into the intent, together with the tapped
        // position p under the key "FDSAF".
        val list = listData as ArrayList<String>
        vh.rootView.setOnClickListener {
          it.context.startActivity<PhotoViewActivity>("data" to list, "FDSAF" to p)
        }
      }
    }

    //下载
    val downloadTv = holder.getView<TextView>(R.id.tv_download)
    downloadTv.text = "下载" + material.down_num
    downloadTv.setOnClickListener { v ->
      FileUtils.downloadToDir(v.context, material.img_arr, object : IComplete<List<File>> {
        // Runs after FileUtils finishes with img_arr and does not check the file list. It raises
        // down_num, copies the content text to the clipboard, shows a toast only when the host is
        // a BaseActivity, and then reports the download.
        override fun complete(t: List<File>?) {
          ++material.down_num
          downloadTv.text = "下载" + material.down_num
          _Systems.copy(v.context, material.content)
          if (activity is BaseActivity){
            activity.showToast("素材保存成功,内容已复制到粘贴板")
          }
          LoadData<VoidEntity>(Api.AddDownNum)._refreshData(material.id)
        }
      })
    }

    val zanTv = holder.getView<TextView>(R.id.tv_top)
    zanTv.text = "赞" + material.top_num
    zanTv.isSelected = material.is_point == "1"
    // is_point "1" means liked. A tap flips the flag and moves the count by one, for example "0"
    // and 5 becomes "1" and 6. The id and the new flag are then sent.
    zanTv.setOnClickListener {
      if (material.is_point == "1"){
        material.is_point = "0"
        --material.top_num
      }else{
        material.is_point = "1"
        ++material.top_num
      }
      zanData._refreshData(material.id, material.is_point)
      zanTv.text = "赞" + material.top_num
      zanTv.isSelected = material.is_point == "1"
    }


    // A tap anywhere else on the row opens the detail screen by material id, because the child
    // views above handle their own taps.
    holder.rootView.setOnClickListener {
      it.context.startActivity<MaterialDetailActivity>("EXTRA-ID" to material.id)
    }
  }
}
