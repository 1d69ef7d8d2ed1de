/*
 * Shows the reviews of one goods item, whose id comes from the "data" extra. That id goes to two
 * loaders: Api.CommentList fills the review list on recyclerView, and Api.CommentPoints fills the
 * total score and three category scores, each with a rating bar. onCreate runs initView, which
 * sets the adapter, before initRequest starts both loads.
 */
package com.selsaza.bluebox.ui.goods

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.goods.CommentEntity
import com.selsaza.bluebox.entity.goods.PointEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener

import kotlinx.android.synthetic.main.activity_goods_comment.*

class GoodsCommentActivity : BaseActivity() {

    private var goodsId: String? = null
    private lateinit var listData : LoadData<CommentEntity>
    private lateinit var adapter : _BaseRecyclerAdapter<CommentEntity.Info>
    private lateinit var pointsData : LoadData<PointEntity>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_comment)
        goodsId = intent.getStringExtra("data")

        initView()
        initRequest()

    }

    private fun initRequest(){
        // The list loader is bound to recyclerView through SimpleRefreshListener and started with
        // goodsId as its only argument.
        listData = LoadData(Api.CommentList,this)
        recyclerView.let {
            listData._setOnLoadingListener(SimpleRefreshListener(it,listData))
        }
        // goodsId is null if the extra is absent, and both loaders receive it unchanged.
        listData._refreshData(goodsId)


        // The points loader uses a plain request listener, since its result fills the header views
        // and not the list.
        pointsData = LoadData(Api.CommentPoints,this)
        pointsData._setOnLoadingListener(object : SimpleRequestListener<PointEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PointEntity>) {
                initData(result.getData().info)
            }

        })
        pointsData._refreshData(goodsId)
    }

    private fun initData(info : PointEntity.Info){
        tv_eva_total_points.text = info.eva_total_points

        tv_eva_desc_points.text = info.eva_desc_points
        // toFloat parses the same text the label shows, so "4.5" gives a 4.5 bar; text that is not
        // a number throws NumberFormatException.
        rating_eva_desc_points.rating = info.eva_desc_points.toFloat()


        tv_eva_shipping_points.text = info.eva_shipping_points
        rating_eva_shipping_points.rating = info.eva_shipping_points.toFloat()

        tv_eva_service_points.text = info.eva_service_points
        rating_eva_service_points.rating = info.eva_service_points.toFloat()

    }

    private fun initView(){
        adapter= object : BaseRecyclerAdapter<CommentEntity.Info>(R.layout.item_comment ){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, comment: CommentEntity.Info) {
                holder.getView<ImageView>(R.id.iv_header).apply{
                    Glide.with(this)
                        .load(comment.avatar)
                        .into(this)
                }
                val userName = comment.user_name

                // A null or blank name is shown unchanged; otherwise only the first character is
                // kept and "***" is appended, so "abc" shows as "a***".
                if (userName.isNullOrBlank()) {
                    holder.getView<TextView>(R.id.tv_name).text = comment.user_name
                }else{
                    holder.getView<TextView>(R.id.tv_name).text = userName?.subSequence(0,1)?.toString() + "***"
                }
                holder.getView<TextView>(R.id.tv_date).text = comment.created_at_str
                holder.getView<TextView>(R.id.tv_message).text = comment.content

                // A count of 12 shows as "赞 12".
                holder.getView<TextView>(R.id.tv_zan).text = "赞 "+comment.point_count
            }

        }
        recyclerView.adapter = adapter
    }
}
