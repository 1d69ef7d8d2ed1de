/*
 * Collects a refund or refund-and-return request for the first goods item of the order passed in
 * the intent, and posts it through Api.OrderReturnApply. onCreate reads the mode flag and the
 * order, initView builds the photo grids for that mode and fills the goods summary, and
 * initRequest sets what happens when the server answers. Every grid picks photos through one
 * shared SelectPhotoDialog: a grid calls show with its own key, onActivityResult hands activity
 * results to the dialog, and onUploadComplete adds the upload back to the grid that matches that
 * key. On submit, onClick checks the reason, the goods status and the required photo groups, then
 * sends the goods and image data as JSON strings.
 */
package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.common.UploadEntity
import com.selsaza.bluebox.entity.order.SearchReturnOrderEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.common.PhotoViewActivity
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.SelectPhotoDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Uris

import java.io.File

import kotlinx.android.synthetic.main.activity_order_refund_request.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen for a refund request on the first goods item of an order. When isReturn is true it is a
 * refund-and-return form with seven photo groups; otherwise it is a refund-only form with one
 * photo grid and a goods-status choice.
 */
class OrderRefundRequestActivity : BaseActivity(), View.OnClickListener {

    /**
     * Quantity to apply for, sent as re_apply_num. initView sets it to refundCount, and the minus
     * and plus buttons keep it between 1 and refundCount.
     */
    private var count = 1
    /**
     * Reason code "1" to "5", set from the position in the reason list. Submit is refused while it
     * is null or blank.
     */
    var returnReason: String? = null
    /**
     * Goods status "1" or "2", chosen only in refund-only mode. In return mode the status row is
     * GONE, so this stays null and is sent as null.
     */
    var expressStatus: String? = null
    /**
     * Shared by all grids. The key passed to show names the grid that onUploadComplete fills.
     */
    lateinit var selectPhotoDialog: SelectPhotoDialog
    /**
     * Only the adapters of the current mode are created. Reading a lateinit adapter from the other
     * mode throws, so every access sits under an isReturn branch or behind a key that only that
     * mode's grid uses.
     */
    private lateinit var photosAdapter1: _BaseRecyclerAdapter<UploadEntity.FileInfo>
    private lateinit var photosAdapter2: _BaseRecyclerAdapter<UploadEntity.FileInfo>
    private lateinit var photosAdapter3: _BaseRecyclerAdapter<UploadEntity.FileInfo>
    private lateinit var photosAdapter4: _BaseRecyclerAdapter<UploadEntity.FileInfo>
    private lateinit var photosAdapter5: _BaseRecyclerAdapter<UploadEntity.FileInfo>
    private lateinit var photosAdapter6: _BaseRecyclerAdapter<UploadEntity.FileInfo>
    private lateinit var photosAdapter8: _BaseRecyclerAdapter<UploadEntity.FileInfo>
    /**
     * Refund-only photo grid, keyed "0" in the dialog and sent as image group "10".
     */
    lateinit var adapter: _BaseRecyclerAdapter<UploadEntity.FileInfo>
    private lateinit var data: SearchReturnOrderEntity.Info
    private lateinit var submitData: LoadData<VoidEntity>
    private var isReturn: Boolean = false
    /**
     * Largest quantity still open for refund, that is goods_number minus re_goods_num of the first
     * goods item. It stays 0 when goods_list is empty.
     */
    private var refundCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_refund_request)

        // The "ASDA" boolean extra picks the mode. When it is absent the screen is refund-only.
        isReturn = intent.getBooleanExtra("ASDA", false)

        if (isReturn){
            tv_titleBar_title.text = "申请退款退货"
        }else {
            tv_titleBar_title.text = "申请退款"
        }

        // A missing extra, or one of another type, makes this cast throw, so the caller must put
        // an Info under "data".
        data = intent.getSerializableExtra("data") as SearchReturnOrderEntity.Info
        // initView has to run after isReturn and data are set, because it branches on the mode and
        // reads the goods list.
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.OrderReturnApply, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {

            // Any completed load shows the server message, returns RESULT_OK to the caller and
            // closes the screen.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        selectPhotoDialog = object : SelectPhotoDialog(this, false) {
            override fun onUploadComplete(key: String?, info: UploadEntity.FileInfo, file: File) {
                // The keys matched here are the strings the grids pass to selectPhotoDialog.show.
                // A null key becomes an empty string and matches no grid.
                when (key ?: "") {
                    "0" -> adapter._addItemToUpdate(0, info)
                    "1" -> photosAdapter1._addItemToUpdate(1, info)
                    "2" -> photosAdapter2._addItemToUpdate(1, info)
                    "3" -> photosAdapter3._addItemToUpdate(1, info)
                    "4" -> photosAdapter4._addItemToUpdate(1, info)
                    "5" -> photosAdapter5._addItemToUpdate(1, info)
                    "6" -> {
                        // Group 6 also asks for a full rebind after the insert.
                        photosAdapter6._addItemToUpdate(1, info)
                        photosAdapter6.notifyDataSetChanged()
                    }
                    "8" -> {
                        photosAdapter8._addItemToUpdate(1, info)
                    }
                }
            }
        }
        // Return mode shows the seven-group photo area and hides the goods-status row. Refund-only
        // mode does the opposite.
        if (isReturn){
            layout_refund1.visibility = View.VISIBLE
            layout_status.visibility  = View.GONE
            layout_refund.visibility = View.VISIBLE

            // The arguments are the group key, the largest number of photos and the sample
            // drawable. Groups 1 to 5 take one photo each.
            photosAdapter1 = createPhotoAdapter(1, 1, R.drawable.upload_sample_1)
            photosAdapter2 = createPhotoAdapter(2, 1, R.drawable.upload_sample_2)
            photosAdapter3 = createPhotoAdapter(3, 1, R.drawable.upload_sample_3)
            photosAdapter4 = createPhotoAdapter(4, 1, R.drawable.upload_sample_4)
            photosAdapter5 = createPhotoAdapter(5, 1, R.drawable.upload_sample_5)
            // Group 6 takes up to 10 photos and group 8 takes up to 2.
            photosAdapter6 = createPhotoAdapter(6, 10, R.drawable.upload_sample_6)
            photosAdapter8 = createPhotoAdapter(8, 2, R.drawable.upload_sample_8)
            recyclerView1.adapter = photosAdapter1
            recyclerView2.adapter = photosAdapter2
            recyclerView3.adapter = photosAdapter3
            recyclerView4.adapter = photosAdapter4
            recyclerView5.adapter = photosAdapter5
            recyclerView6.adapter = photosAdapter6
            recyclerView8.adapter = photosAdapter8
        }else {
            layout_refund2.visibility = View.VISIBLE
            layout_status.visibility  = View.VISIBLE
            layout_refund.visibility = View.GONE

            // Starts as a single null item, which is the add slot. Uploads go in at index 0, so
            // the add slot stays last.
            adapter = object : _BaseRecyclerAdapter<UploadEntity.FileInfo>(mutableListOf(null)) {

                override fun bindViewHolder(holder: _ViewHolder, position: Int, info: UploadEntity.FileInfo?) {
                    when (__getItemViewType(position)) {
                        0 ->  holder.rootView.setOnClickListener { selectPhotoDialog.show("0") }
                        1 -> {
                            // show_url is used for display. Submit sends url instead.
                            holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).load(info?.show_url).into(it) }
                            holder.getView<View>(R.id.iv_close).setOnClickListener {
                                adapter._removeItemToUpdate(info)
                            }
                            holder.rootView.setOnClickListener { startActivity<PhotoViewActivity>("data" to arrayListOf(info!!.show_url)) }
                        }
                    }
                }

                override fun getItemCount(): Int {
                    // Caps the grid at 10 cells. With 9 photos the list holds 10 items, so the add
                    // slot still shows. With 10 photos the list holds 11 items, so only the photos
                    // show and the add slot is hidden.
                    return Math.min(super.getItemCount(), 10)
                }

                // a null item is the "add photo" slot
                override fun __getItemViewType(position: Int): Int {
                    if (getItem(position) == null) return 0
                    return 1
                }

                override fun getLayoutResource(viewType: Int): Int {
                    if (viewType == 0) return R.layout.item_grid_upload_upload
                    return R.layout.item_grid_upload_image
                }
            }
            recyclerView.adapter = adapter
        }

        // Only the first goods item is shown and applied for. When goods_list is empty, the
        // summary, refundCount and count keep their defaults.
        data.goods_list.firstOrNull()?.let {
            Glide.with(iv_image).load(it.goods_img).into(iv_image)
            tv_name.text = it.goods_name
            tv_attr.text = ""
            tv_goodsCount.text = "×" + it.goods_number
            // Example: goods_number 5 and re_goods_num 2 give 3, which becomes both the upper
            // limit and the starting quantity.
            refundCount = (it.goods_number - it.re_goods_num)
            tv_refundCount.text = refundCount.toString()
            count = refundCount
        }
        
        // Prefills the full order amount. Submit falls back to the same value if the field is
        // cleared.
        edit_refundPrice.setText(data.order_amount)
        

        tv_status.setOnClickListener(this)
        tv_cause.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        tv_add.setOnClickListener(this)
    }

    /**
     * Handles the quantity buttons, the status and reason pickers, and submit. All five views are
     * registered in initView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_delete -> {
                // These bounds keep count between 1 and refundCount. With refundCount 0, count
                // starts at 0 and neither button changes it.
                if (count <= 1) return
                count--
                tv_refundCount.text = count.toString()
            }
            R.id.tv_add -> {
                if (count >= refundCount) return
                count++
                tv_refundCount.text = count.toString()
            }
            R.id.tv_status -> {
                alert {
                    items(arrayListOf("未收到货", "已收到货")) { _, item, index ->
                        tv_status.text = item
                        when(index){
                            // List position 0 maps to code "1" and position 1 to code "2".
                            0 -> expressStatus = "1"
                            1 -> expressStatus = "2"
                        }
                    }
                }.show()
            }
            R.id.tv_cause -> {
                alert {
                    items(arrayListOf("爆罐/泄露", "变形/破损", "错发", "漏发", "其他")) { _, item , index ->
                        tv_cause.text = item
                        // The reason code is the list position plus one. The markers below follow
                        // the same grouping that submit checks.
                        returnReason = (index + 1).toString()
                        when(index){
                            0 , 1 , 2 -> {
                                tv_must1.visibility = View.VISIBLE
                                tv_must2.visibility = View.VISIBLE
                                tv_must3.visibility = View.VISIBLE
                                tv_must4.visibility = View.VISIBLE
                                tv_must5.visibility = View.VISIBLE
                                tv_must6.visibility = View.VISIBLE
                                tv_must8.visibility = View.VISIBLE
                            }

                            3 ->  {
                                tv_must1.visibility = View.VISIBLE
                                tv_must2.visibility = View.VISIBLE
                                tv_must3.visibility = View.VISIBLE
                                tv_must4.visibility = View.VISIBLE
                                tv_must5.visibility = View.GONE
                                tv_must6.visibility = View.GONE
                                tv_must8.visibility = View.GONE
                            }

                            4 -> {
                                tv_must1.visibility = View.GONE
                                tv_must2.visibility = View.GONE
                                tv_must3.visibility = View.GONE
                                tv_must4.visibility = View.GONE
                                tv_must5.visibility = View.GONE
                                tv_must6.visibility = View.GONE
                                tv_must8.visibility = View.GONE
                            }
                        }
                    }
                }.show()
            }
            R.id.tv_submit -> {

                // This check runs in both modes, before any photo or status check.
                if (returnReason.isNullOrBlank()){
                    showToast("请选择退货原因")
                    return
                }

                // A blank amount is replaced by data.order_amount. The text is otherwise sent as
                // typed.
                var returnMoney = edit_refundPrice.text.toString()
                if (returnMoney.isBlank()){
                    returnMoney = data.order_amount
                }

                // goods_list is a JSON array that holds at most the first goods item, applied for
                // with the current count.
                val goodsList = JSONArray()
                data.goods_list.firstOrNull()?.let {
                    val item = JSONObject()
                    item.put("rec_id", it.rec_id)
                    item.put("goods_id", it.goods_id)
                    item.put("goods_code", it.goods_code)
                    item.put("re_apply_num", count)
                    goodsList.put(item)
                }

                // img_list maps each group key to its uploaded urls joined by commas. For example,
                // urls a and b become "a,b", and an empty group becomes "".
                val images = JSONObject()
                if (isReturn){
                    // filterNotNull drops the sample entry at position 0 and the trailing add
                    // slot, which leaves only uploaded files.
                    val images1 = photosAdapter1.getListData().filterNotNull()
                    images.put("1", images1.joinToString(",") { it.url })

                    val images2 = photosAdapter2.getListData().filterNotNull()
                    images.put("2", images2.joinToString(",") { it.url })

                    val images3 = photosAdapter3.getListData().filterNotNull()
                    images.put("3", images3.joinToString(",") { it.url })

                    val images4 = photosAdapter4.getListData().filterNotNull()
                    images.put("4", images4.joinToString(",") { it.url })

                    val images5 = photosAdapter5.getListData().filterNotNull()
                    images.put("5", images5.joinToString(",") { it.url })

                    val images6 = photosAdapter6.getListData().filterNotNull()
                    images.put("6", images6.joinToString(",") { it.url })

                    val images8 = photosAdapter8.getListData().filterNotNull()
                    images.put("8", images8.joinToString(",") { it.url })

                    // Reasons "1" to "3" require groups 1-6 and 8, as their markers show. Reason "4"
                    // requires groups 1-4. Reason "5" requires none. The first missing group shows
                    // its toast and stops the submit.
                    when (returnReason){
                        "1" -> {
                            if (images1.isEmpty()){
                                showToast("请上传面单照")
                                return
                            }
                            if (images2.isEmpty()){
                                showToast("请上传包装箱照片")
                                return
                            }
                            if (images3.isEmpty()){
                                showToast("请上传包装开箱照")
                                return
                            }
                            if (images4.isEmpty()){
                                showToast("请上传装箱清单")
                                return
                            }
                            if (images5.isEmpty()){
                                showToast("请上传所有商品合照")
                                return
                            }
                            if (images6.isEmpty()){
                                showToast("请上传其他照片")
                                return
                            }
                            if (images8.isEmpty()){
                                showToast("请上传产品条码、批次号和效期处照片")
                                return
                            }
                        }
                        "2" -> {
                            if (images1.isEmpty()){
                                showToast("请上传面单照")
                                return
                            }
                            if (images2.isEmpty()){
                                showToast("请上传包装箱照片")
                                return
                            }
                            if (images3.isEmpty()){
                                showToast("请上传包装开箱照")
                                return
                            }
                            if (images4.isEmpty()){
                                showToast("请上传装箱清单")
                                return
                            }
                            if (images5.isEmpty()){
                                showToast("请上传所有商品合照")
                                return
                            }
                            if (images6.isEmpty()){
                                showToast("请上传其他照片")
                                return
                            }
                            if (images8.isEmpty()){
                                showToast("请上传产品条码、批次号和效期处照片")
                                return
                            }
                        }
                        "3" -> {
                            if (images1.isEmpty()){
                                showToast("请上传面单照")
                                return
                            }
                            if (images2.isEmpty()){
                                showToast("请上传包装箱照片")
                                return
                            }
                            if (images3.isEmpty()){
                                showToast("请上传包装开箱照")
                                return
                            }
                            if (images4.isEmpty()){
                                showToast("请上传装箱清单")
                                return
                            }
                            if (images5.isEmpty()){
                                showToast("请上传所有商品合照")
                                return
                            }
                            if (images6.isEmpty()){
                                showToast("请上传其他照片")
                                return
                            }
                            if (images8.isEmpty()){
                                showToast("请上传产品条码、批次号和效期处照片")
                                return
                            }
                        }
                        "4" -> {
                            if (images1.isEmpty()){
                                showToast("请上传面单照")
                                return
                            }
                            if (images2.isEmpty()){
                                showToast("请上传包装箱照片")
                                return
                            }
                            if (images3.isEmpty()){
                                showToast("请上传包装开箱照")
                                return
                            }
                            if (images4.isEmpty()){
                                showToast("请上传装箱清单")
                                return
                            }
                        }
                    }
                }else {
                    // Refund-only mode needs a goods status but checks no photos, so an empty grid
                    // is sent as "".
                    if (expressStatus.isNullOrBlank()){
                        showToast("请选择货物状态")
                        return
                    }
                    // Drops the null add slot before the urls are joined.
                    val images10 = adapter.getListData().filterNotNull()
                    // This grid sends the stored paths (url) under key "10", as the return-mode groups do.
                    images.put("10", images10.joinToString(",") { it.url })
                }

                // re_type is "1" for refund-and-return and "0" for refund-only. return_way is
                // always "1". The map is sent through Api.OrderReturnApply, and the listener from
                // initRequest handles the answer.
                submitData.refreshDataForMap(
                        "order_sn" to data.order_sn,
                        "re_type" to if (isReturn) "1" else "0",
                        "express_status" to expressStatus,
                        "return_way" to "1",
                        "return_reason" to returnReason,
                        "return_desc" to edit_message.text.toString(),
                        "return_money" to returnMoney,
                        "img_list" to images.toString(),
                        "goods_list" to goodsList.toString())


            }
        }
    }

    /**
     * Builds one photo group. index is the dialog key, maxTotal is the largest number of photos,
     * and resDrawable is the sample shown in the first cell.
     */
    private fun createPhotoAdapter(index: Int, maxTotal: Int, resDrawable: Int): _BaseRecyclerAdapter<UploadEntity.FileInfo> {
        // The list starts as [sample placeholder, add slot]. Uploads go in at index 1, so the
        // newest photo sits right after the sample and the add slot stays last.
        return object : _BaseRecyclerAdapter<UploadEntity.FileInfo>(mutableListOf(null, null)) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, info: UploadEntity.FileInfo?) {
                when (__getItemViewType(position)) {
                    0 -> {
                        // The sample is loaded from a resource URI. Tapping it opens that image
                        // full screen.
                        val file = _Uris.fromResource(this@OrderRefundRequestActivity, resDrawable).toString()
                        holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).load(file).into(it) }
                        holder.getView<ImageView>(R.id.iv_image).setOnClickListener { startActivity<PhotoViewActivity>("data" to arrayListOf(file)) }
                    }
                    1 -> {
                        holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                            // Tapping the add slot opens the shared dialog with this group's key,
                            // so the upload returns here.
                            selectPhotoDialog.show(index.toString())
                        }
                    }
                    2 -> {
                        holder.getView<ImageView>(R.id.iv_image).let { Glide.with(it).load(info?.show_url).into(it) }
                        holder.getView<ImageView>(R.id.iv_image).setOnClickListener { startActivity<PhotoViewActivity>("data" to arrayListOf(info!!.show_url)) }
                        holder.getView<View>(R.id.iv_close).setOnClickListener {
                            // Removes this item from the list and refreshes the grid, which lets
                            // the add slot show again when the cap had hidden it.
                            _removeItemToUpdate(info)
                        }
                    }
                }
            }

            override fun getItemCount(): Int {
                // Keeps the sample plus at most maxTotal photos. For maxTotal 1 with one photo,
                // the list [null, photo, null] has 3 items but shows 2, so the add slot is hidden.
                return Math.min(super.getItemCount(), maxTotal + 1)
            }

            // position 0 shows the sample image, a null item is the "add photo" slot
            override fun __getItemViewType(position: Int): Int {
                // Position 0 is always the sample, even though its item is null, so this check
                // must come before the null check.
                if (position == 0) return 0
                if (getItem(position) == null) return 1
                return 2
            }

            override fun getLayoutResource(viewType: Int): Int {
                when (viewType) {
                    0 -> return R.layout.item_grid_upload_demo
                    1 -> return R.layout.item_grid_upload_upload
                    else -> return R.layout.item_grid_upload_image
                }
            }
        }
    }

    /**
     * Passes every activity result on to the dialog, so photos picked outside the app can come
     * back and be uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data)
    }

}
