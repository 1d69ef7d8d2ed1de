/*
 * Binds each material item of a list to its row view: title, keyword tag line, a body text that
 * collapses to three lines, a share button, an image grid and a download button. Each bind builds
 * a new inner grid adapter over the item's image URLs, so grid contents follow the bound item. All
 * per-row state lives on the views themselves, so it resets whenever a holder is rebound.
 */
package com.selsaza.bluebox.adapter

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.material.MaterialListEntity
import com.selsaza.bluebox.ui.common.PhotoViewActivity
import com.selsaza.bluebox.util.FileUtils
import com.selsaza.bluebox.widget.ShareMaterialDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IComplete
import com.selsaza.core.utils._Systems
import com.selsaza.core.utils._Views
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import java.io.File

class MaterialNewAdapter(val activity: Activity) : _BaseRecyclerAdapter<MaterialListEntity.Item>(R.layout.item_material_new) {


    override fun bindViewHolder(holder: _ViewHolder, position: Int, material: MaterialListEntity.Item) {
        val titleTv = holder.getView<TextView>(com.momtime.store.R.id.tv_title)
        titleTv.text = material.title

        val tagTv = holder.getView<TextView>(com.momtime.store.R.id.tv_tag)
        // Keywords are joined with commas and wrapped in '#', e.g. ["a","b"] gives "#a,b#"; an
        // empty list gives "##".
        tagTv.text = "#" + material.keywords.joinToString(",") + "#"

        val contentTv = holder.getView<TextView>(com.momtime.store.R.id.tv_content)
        contentTv.text = material.content
        // Clears any three-line limit left from a recycled holder before measuring, so the line
        // count reflects the full text.
        contentTv.maxLines = Int.MAX_VALUE
        val expandTv = holder.getView<TextView>(R.id.tv_expand)
        // Lines are counted at the width returned for the activity, and only text longer than
        // three lines gets the toggle.
        if (_Views.getTextViewLine(contentTv, _Views.getWidth(activity)) > 3) {
            expandTv.visibility = View.VISIBLE
            contentTv.maxLines = 3
            expandTv.text = "全部"
            expandTv.setOnClickListener {
                // The toggle reads its state from maxLines itself, with no per-item flag, so an
                // expanded item returns to collapsed once its holder is rebound.
                if (contentTv.maxLines == 3) {
                    contentTv.maxLines = Int.MAX_VALUE
                    expandTv.text = "折叠"
                } else {
                    contentTv.maxLines = 3
                    expandTv.text = "全部"
                }
            }
        } else {
            expandTv.visibility = View.GONE
        }

        holder.getView<TextView>(com.momtime.store.R.id.tv_share).setOnClickListener {
            ShareMaterialDialog(activity, material).show()
        }
        // Exactly four images form a 2x2 grid; any other count uses three columns, e.g. five
        // images give rows of three and two.
        if (material.img_arr.size == 4) {
            holder.getView<RecyclerView>(R.id.gridRecyclerView).layoutManager =
                GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        } else {
            holder.getView<RecyclerView>(R.id.gridRecyclerView).layoutManager =
                GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        }
        holder.getView<RecyclerView>(R.id.gridRecyclerView).adapter = object :
            _BaseRecyclerAdapter<String>(R.layout.item_grid_material, material.img_arr) {
            // Here url is the image URL, and material is still the outer item.
            override fun bindViewHolder(vh: _ViewHolder, p: Int, url: String) {
                val imageView = vh.getView<ImageView>(com.momtime.store.R.id.iv_image)
                Glide.with(imageView).load(url)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(8))))
                    .into(imageView)
                // The cast assumes the inner adapter holds an ArrayList; the full list and the
                // tapped position p are passed to the photo viewer.
                var list = listData as ArrayList<String>
                vh.rootView.setOnClickListener {
                    it.context.startActivity<PhotoViewActivity>(
                        "data" to list,
                        "FDSAF" to p
                    )
                }
            }
        }

        holder.getView<TextView>(R.id.tv_download).setOnClickListener {
            // All image URLs are downloaded first; the content text is copied and the toast shown
            // only in the completion callback, and the toast only appears when the activity is a
            // BaseActivity.
            FileUtils.downloadToDir(it.context, material.img_arr, object : IComplete<List<File>> {
                override fun complete(list: List<File>) {
                    _Systems.copy(it.context, material.content)
                    if (activity is BaseActivity)
                        activity.showToast("素材保存成功,内容已复制到粘贴板")
                }
            })
        }
    }

}
