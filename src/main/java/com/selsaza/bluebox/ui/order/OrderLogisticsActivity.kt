package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.common.UploadEntity.FileInfo
import com.selsaza.bluebox.entity.order.CompanyEntity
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
import com.selsaza.core.widget.view._EditText
import com.selsaza.core.widget.view._RecyclerView
import java.io.File
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * Screen for entering the reshipping logistics of a reorder: the user picks a courier company from
 * a fetched list, types a tracking number and fee, uploads one slip photo, then submits everything
 * in one request.
 */
class OrderLogisticsActivity : BaseActivity() {
    /**
     * Read from the launching intent in onCreate and sent as "reorder_sn" on submit.
     */
    private lateinit var reOrderSn: String

    private lateinit var companyData: LoadData<CompanyEntity>
    private lateinit var upShippingData: LoadData<VoidEntity>

    private lateinit var adapter: _BaseRecyclerAdapter<FileInfo>

    private lateinit var selectPhotoDialog: SelectPhotoDialog
    /**
     * Stays null until a row is picked in the company dialog; submit refuses to send while it is
     * null.
     */
    private var company: CompanyEntity.Company? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        reOrderSn = intent.getStringExtra("EXTRA-ID")
        initView();
        initRequest();
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_invoiceName).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)

        // Each finished upload puts the returned FileInfo at index 1, just after the sample slot,
        // so it takes the place shown by the upload button.
        selectPhotoDialog = object : SelectPhotoDialog(this@OrderLogisticsActivity, false) {
            override fun onUploadComplete(key: String?, info: FileInfo, file: File) {
                adapter._addItemToUpdate(1, info)
            }
        }

        // Position 0 shows the sample slip, a null item is the upload button, others are uploaded images
        adapter = object : _BaseRecyclerAdapter<FileInfo>(mutableListOf(null, null)) {
            // Only two cells ever show. Starting list [null, null] gives sample plus upload
            // button; after one upload the list holds [null, info, null], so the cap hides the
            // trailing button and the user sees sample plus photo.
            override fun getItemCount() = Math.min(super.getItemCount(), 2)
            // Position 0 is always the sample, whatever its item is; a null elsewhere means the
            // upload button.
            override fun __getItemViewType(position: Int) = when {
                position == 0 -> 0
                getItem(position) == null -> 1
                else -> 2
            }

            override fun getLayoutResource(viewType: Int) = when (viewType) {
                0 -> R.layout.item_grid_upload_demo
                1 -> R.layout.item_grid_upload_upload
                else -> R.layout.item_grid_upload_image
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, info: FileInfo?) {
                when (__getItemViewType(position)) {
                    0 -> {
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.upload_sample_1)
                        holder.getView<View>(R.id.iv_image).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val imageUrl = _Uris.fromResource(this@OrderLogisticsActivity, R.drawable.upload_sample_1).toString()
                                startActivity<PhotoViewActivity>("data" to mutableListOf(imageUrl) as ArrayList<String>)
                            }
                        })
                    }
                    // The upload cell has no image binding of its own and only opens the photo
                    // picker.
                    1 -> {
                        holder.getView<View>(R.id.iv_image).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                selectPhotoDialog.show("0")
                            }
                        })
                    }
                    2 -> {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(info?.show_url).into(holder.getView<ImageView>(R.id.iv_image))
                        holder.getView<View>(R.id.iv_image).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The forced unwrap holds because view type 2 is chosen only when
                                // the item at that position is non-null.
                                startActivity<PhotoViewActivity>("data" to mutableListOf(info!!.show_url) as ArrayList<String>)
                            }
                        })
                        holder.getView<View>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Removing the photo shrinks the list back to two entries, so the
                                // upload button becomes visible again.
                                _removeItemToUpdate(info)
                            }
                        })

                    }
                }
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    private fun initRequest() {
        // The company list is fetched only when the company field is tapped, not at start.
        companyData = LoadData(Api.CompanyList, this)
        companyData._setOnLoadingListener(object : SimpleRequestListener<CompanyEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CompanyEntity>) {
                alert {
                    // Every completed load opens a fresh pick list; choosing a row both stores the
                    // company and writes its name into the tapped field.
                    items(result.data.list) { _, data, _ ->
                        company = data
                        findViewById<TextView>(R.id.tv_invoiceName).text = data.name
                    }
                }.show()
            }
        })

        // A successful submit shows the server message, reports RESULT_OK to the caller and closes
        // the screen.
        upShippingData = LoadData(Api.UpReshippingInfo, this)
        upShippingData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_invoiceName -> {
                // Each tap reloads the list, so its dialog reflects current server data.
                refreshDataForMap(companyData)
            }
            R.id.tv_submit -> {
                // Checks run in screen order and stop at the first missing value with a toast, so
                // only one problem is reported per tap.
                if (company == null) {
                    showToast("请选择物流公司")
                    return
                }
                val no = findViewById<EditText>(R.id.edit_no).text.toString()
                if (no.isBlank()) {
                    showToast("请填写物流单号")
                    return
                }
                val price = findViewById<_EditText>(R.id.edit_price).text.toString()
                if (price.isBlank()) {
                    showToast("请填写快递费用")
                    return
                }
                // filterNotNull drops the sample and button slots, leaving only uploaded files;
                // their url values, not the show_url used for display, are joined with commas.
                // With no uploads the list is empty and the result is "", which the blank check
                // rejects.
                val image = adapter.listData.filterNotNull().joinToString(separator = ",", transform = { it.url })
                if (image.isBlank()) {
                    showToast("请上传快递面单照")
                    return
                }

                // Company name and code come from the same chosen entry; the fee is sent as the
                // raw typed text.
                refreshDataForMap(upShippingData,
                        "reorder_sn" to reOrderSn,
                        "company_name" to company!!.name,
                        "company_code" to company!!.code,
                        "tracking_no" to no,
                        "shipping_fee" to price,
                        "img" to image)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the photo dialog receives results returned to this activity after it
        // launched a picker.
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data)
    }
}
