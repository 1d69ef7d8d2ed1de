/*
 * Shows one refund request. onCreate reads the refund number from the intent, and initRequest
 * loads a RefundDetailEntity from the OrderReturnInfo endpoint. Its completion callback passes the
 * result to initView, which fills the amounts, the first goods item, the logistics block, a status
 * timeline and image grids. initView stores the entity in data, which onClick reads; the click
 * listeners are only attached there, so clicks cannot arrive before the load finishes. A
 * successful return from OrderLogisticsActivity (request code 33) sets this screen's result to OK
 * and recreates it, which loads the data again.
 */
package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.order.RefundDetailEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.ui.common.PhotoViewActivity
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import kotlinx.android.synthetic.main.activity_order_refund_detail.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OrderRefundDetailActivity : BaseActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_refund_detail)
        // The activity must be started with the refund number under the "EXTRA-ID" extra, and
        // initRequest needs reorderSn set before it runs.
        reorderSn = intent.getStringExtra("EXTRA-ID")
        initRequest()
    }

    private lateinit var reorderSn: String

    private fun initRequest() {
        val infoData = LoadData<RefundDetailEntity>(Api.OrderReturnInfo, this)
        // Only the completion hook is overridden here, and it hands result.data to initView.
        infoData._setOnLoadingListener(object: LoadingHelper<RefundDetailEntity>(layout_content,infoData){
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<RefundDetailEntity>) {
                initView(result.data)
            }
        })
        // Sends the request with reorder_sn as its parameter.
        infoData.refreshDataForMap("reorder_sn" to reorderSn)
    }

    /**
     * Set once per load by initView and read later by onClick.
     */
    private lateinit var data:RefundDetailEntity

    private fun  initView(data:RefundDetailEntity){
        this.data = data
        tv_service.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        data.info?.also {info->
            tv_refundPrice.text = info.return_total_amount
            tv_status.text = info.re_status_alias
            tv_message.text = "退款原因：${info.reason_text}\n"
            tv_message.append("申请时间：${info.created_at_str}\n")
            tv_message.append("退款编号：${info.reorder_sn}\n")
            tv_message.append("申请退款金额：¥ ${info.user_amount}\n")
            // The platform-adjusted amount line is appended only when re_statu_yo is neither "10"
            // nor "20". For example, "30" or null shows it, while "10" does not.
            if (info.re_statu_yo != "10"  && info.re_statu_yo != "20"){
                tv_message.append("平台修改退款金额:¥ ${info.return_amount}")
            }
        }


        // Only the first goods entry is shown. An empty list leaves the goods views as the layout
        // inflated them.
        data.goods_list.firstOrNull()?.also { goods->
            Glide.with(iv_image).load(goods.goods_img).into(iv_image)
            tv_goodsName.text = goods.goods_name
            tv_attr.text = goods.goods_attr
            tv_count.text = "×${goods.sale_num}"
        }



        // This block runs only when logistics_info is present, and it then requires info to be
        // non-null. A status of "0" shows the submit button and the return address. "1" or "-1"
        // hide both and show the carrier, hiding the whole logistics layout when the carrier name
        // is blank. A null status becomes "", matches no branch, and leaves every visibility
        // unchanged.
        data.logistics_info?.also { logistics_info ->

            when(data.info!!.up_shipping_no_status?:""){
                "0"->{
                    tv_submit.visibility = View.VISIBLE
                    tv_returnAddress.visibility = View.VISIBLE
                    tv_returnAddress.text = _Span.newSpan("退货地址: ").setTextColor(Color.RED).setStyle(Typeface.BOLD).append(data.info!!.return_address).build()
                    layout_logistics.visibility = View.GONE
                }
                "1","-1"->{
                    tv_submit.visibility = View.GONE
                    tv_returnAddress.visibility = View.GONE
                    if (logistics_info.shiping_name.isNullOrBlank()){
                        layout_logistics.visibility = View.GONE
                    }else {
                        tv_invoiceName.text = logistics_info.shiping_name
                        tv_invoiceNo.text = logistics_info.invoice_no
                    }

                }
            }
        }

        //退款处理进度
        recyclerViewStatus.adapter = object : _BaseRecyclerAdapter<RefundDetailEntity.ReStatus>(
            R.layout.item_refund_status,
            data.re_status_list
        ) {
            // These are the connector lines of the timeline: the first row hides line1, the last
            // row hides line2, and middle rows show both. A one-item list takes the position-0
            // branch, so its line2 stays visible.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: RefundDetailEntity.ReStatus) {
                if (position == 0){
                    holder.getView<View>(R.id.line1).visibility  = View.INVISIBLE
                    holder.getView<View>(R.id.line2).visibility  = View.VISIBLE
                }else if (position == itemCount-1){
                    holder.getView<View>(R.id.line1).visibility  = View.VISIBLE
                    holder.getView<View>(R.id.line2).visibility  = View.INVISIBLE
                }else {
                    holder.getView<View>(R.id.line1).visibility  = View.VISIBLE
                    holder.getView<View>(R.id.line2).visibility  = View.VISIBLE
                }

                // The state picks the dot color: "0" gray, "1" green, "2" red. Any other value
                // sets no image, so a recycled row keeps its previous one.
                when(data.state){
                    "0"->{
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.color.gray)
                    }
                    "1"->{
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.color.lib_bg_green)
                    }
                    "2"->{
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.color.lib_red)
                    }
                }

                holder.getView<TextView>(R.id.tv_name).text = data.title
            }
        }
        // scroll to the last status marked "1"
        var lastDone = 0
        // Finds the index of the last "1" state. For example, states "1","1","0" give 1. With no
        // "1" at all, the list stays scrolled at 0.
        data.re_status_list.forEachIndexed { index, status ->
            if(status.state == "1"){
                lastDone = index
            }
        }
        recyclerViewStatus.scrollToPosition(lastDone)

        // When re_type is not "1", only the first image group is shown, as a flat grid. When it is
        // "1", every group gets its own titled grid.
        if (data.info!!.re_type != "1") {
            data.img_list.firstOrNull()?.also { img ->
                //图片
                layout_refund1.visibility = View.VISIBLE
                recyclerView.adapter = object :
                    _BaseRecyclerAdapter<String>(R.layout.item_grid_square_image, img.imgs) {

                    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: String) {
                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(iv_image).load(data).into(iv_image)
                        holder.rootView.setOnClickListener {
                            // The viewer receives a one-element list holding only the tapped URL.
                            startActivity<PhotoViewActivity>("data" to (mutableListOf(data) as ArrayList<String>))
                        }
                    }
                }

            }
        }else {
            recyclerView2.adapter = object :
                _BaseRecyclerAdapter<RefundDetailEntity.Img>(R.layout.item_refund_upload, data.img_list) {

                override fun bindViewHolder(holder: _ViewHolder, position: Int, group: RefundDetailEntity.Img) {

                    holder.getView<TextView>(R.id.tv_title).text = group.title
                    holder.getView<TextView>(R.id.tv_desc).visibility = View.GONE

                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object :
                        _BaseRecyclerAdapter<String>(R.layout.item_grid_square_image,group.imgs){
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, data: String?) {
                            val iv_image = holder.getView<ImageView>(R.id.iv_image)
                            Glide.with(iv_image).load(data).into(iv_image)
                            holder.rootView.setOnClickListener {
                                // Unlike the flat grid, this passes the group's whole list plus
                                // the tapped position under "FDSAF".
                                startActivity<PhotoViewActivity>("data" to (group.imgs as ArrayList<String>),"FDSAF" to position)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_service->{
                // The dialog appears only for a non-null, non-blank remark. A null or blank remark
                // falls through to the toast.
                data.service.reception_remark?.takeUnless { it.isBlank() }?.also {
                    alert {
                        title = "客服回复"
                        message = data.service.reception_remark
                        positiveButton(android.R.string.ok){}
                    }.show()
                }?: showToast("暂无反馈")
            }

            R.id.tv_submit->{
                // Request code 33 must match the check in onActivityResult.
                startActivityForResult<OrderLogisticsActivity>(33,"EXTRA-ID" to data.info!!.reorder_sn)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 33){
            setResult(Activity.RESULT_OK)
            // setResult runs first so the caller learns of the change. recreate then repeats
            // onCreate with the same intent, which reloads the refund.
            recreate()
        }
    }
}
