/*
 * Loads the return information for one order, shows its first item, and lets the user pick one of
 * two return options. Each option opens OrderRefundRequestActivity with the loaded info. The
 * SearchReturnOrder request fills the content layout through LoadingHelper, and the option layouts
 * become clickable only after its result arrives. A RESULT_OK from the request screen is passed
 * back up, and this screen then closes.
 */
package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.order.SearchReturnOrderEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import java.io.Serializable

import org.jetbrains.anko.startActivityForResult

class OrderRefundSelectActivity : BaseActivity() {


    private lateinit var loadData: LoadData<SearchReturnOrderEntity>

    private var data:SearchReturnOrderEntity?=null

    private lateinit var orderSn:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_refund_select)
        orderSn = intent.getStringExtra("EXTRA-ID")
        initRequest()
    }
    /**
     * 拉取退货单信息
     */
    private fun initRequest() {
        loadData = LoadData<SearchReturnOrderEntity>(Api.SearchReturnOrder,this)
        // LoadingHelper wraps layout_content, and its __onComplete hands the response to initView,
        // which stores it for later clicks.
        loadData._setOnLoadingListener(object :LoadingHelper<SearchReturnOrderEntity>(findViewById<LinearLayout>(R.id.layout_content),loadData){
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<SearchReturnOrderEntity>) {
                initView(result.data)
            }
        })
        loadData.refreshDataForMap("order_sn" to orderSn)

    }


    /**
     *  显示退货信息
     */
    private fun initView(data:SearchReturnOrderEntity) {
        this.data = data
        // Only the first goods entry is displayed; with no info or an empty list, the item views
        // keep their layout defaults.
        val goods = data.info?.goods_list?.firstOrNull()
        if (goods != null) {
            Glide.with(findViewById<ImageView>(R.id.iv_image)).load(goods.goods_img).into(findViewById<ImageView>(R.id.iv_image))
            findViewById<TextView>(R.id.tv_name).text = goods.goods_name
            findViewById<TextView>(R.id.tv_attr).text = ""
            // Shows the count still returnable: goods_number 3 with re_goods_num 1 gives ×2.
            findViewById<TextView>(R.id.tv_count).text = "×${goods.goods_number - goods.re_goods_num}"
        }
        // A missing re_type_show falls back to "2", which matches no branch, so both options stay
        // visible; "0" hides layout_2 and "1" hides layout_1.
        when(data.info?.re_type_show ?: "2"){
            "0"->findViewById<LinearLayout>(R.id.layout_2).visibility = View.GONE
            "1"->findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
        }
        // Listeners are attached only here, after data is set, which is why onClick can use
        // data!!.
        findViewById<LinearLayout>(R.id.layout_1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_2).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.layout_1->startActivityForResult<OrderRefundRequestActivity>(11,"ASDA" to false,"data"  to data!!.info as Serializable)
            R.id.layout_2->startActivityForResult<OrderRefundRequestActivity>(11,"ASDA" to true,"data"  to data!!.info as Serializable)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, whatever its request code, is forwarded, so the screen that opened this
        // one also sees RESULT_OK.
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
