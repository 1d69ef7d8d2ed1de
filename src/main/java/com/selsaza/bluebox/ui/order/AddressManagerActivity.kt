/*
 * Edits a single shipping address: it loads the user's address list, fills the form from the first
 * entry, lets the user pick a region through a chain of dialogs, and posts the form back. Three
 * LoadData instances do the work: loadData reads existing addresses, areaData fetches region
 * children by parent_id, and submitData saves. The province, city, district and addressId fields
 * carry state between these flows. The region ids written by the picker or by the loaded entry are
 * what submit sends, and a successful save returns RESULT_OK and finishes.
 */
package com.selsaza.bluebox.ui.order

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.address.AddressListEntity
import com.selsaza.bluebox.entity.address.CityEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.alert

/**
 * 收货地址
 */
class AddressManagerActivity : BaseActivity() {

    private lateinit var loadData: LoadData<AddressListEntity>
    private lateinit var submitData: LoadData<VoidEntity>
    /**
     * Starts from the "EXTRA-ID" extra and is replaced by the loaded entry's id; when still null
     * at submit, the request omits address_id.
     */
    private var addressId: String? = null

    private lateinit var areaData : LoadData<CityEntity>
    /**
     * Region ids sent on submit; district being null is what blocks submitting without a chosen
     * region.
     */
    private var province : String? = null
    private var city : String? = null
    private var district : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_address)
        addressId = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Only completion is handled here, so the screen closes only after a save finishes.
        submitData = LoadData(Api.SaveAddress, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                setResult(RESULT_OK)
                finish()
            }
        })

        loadData = LoadData(Api.Address, this)
        // LoadingHelper is bound to layout_content together with loadData, and only its completion
        // callback is overridden.
        loadData._setOnLoadingListener(object : LoadingHelper<AddressListEntity>(findViewById<LinearLayout>(R.id.layout_content), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AddressListEntity>) {
                // Only the first list entry is used; an empty or null list leaves the form blank
                // and editable.
                if (!result.data.list.isNullOrEmpty()) {
                    val entity = result.data.list.first()
                    addressId = entity.address_id
                    findViewById<EditText>(R.id.edit_name).setText(entity.consignee)
                    findViewById<EditText>(R.id.edit_address).setText(entity.address)
                    findViewById<EditText>(R.id.edit_phone).setText(entity.tel)
                    findViewById<EditText>(R.id.edit_zipcode).setText(entity.zipcode)
                    findViewById<TextView>(R.id.tv_address).setText(entity.province_name + " " + entity.city_name + " " + entity.district_name)

                    // Stores the ids rather than the display names, because submit sends ids while
                    // tv_address shows names.
                    province = entity.province
                    city = entity.city
                    district = entity.district

                    // Editable address: leave the fields as they are; otherwise lock them
                    if("1" == entity.can_modify && "1" != UserInfoManager.userInfo?.is_zhenlang) return
                    // Reached when the entry cannot be modified or the user's is_zhenlang is "1";
                    // the text fields then stop taking focus and long presses.
                    findViewById<EditText>(R.id.edit_name).apply {
                        isFocusable = false
                        isFocusableInTouchMode = false
                        isLongClickable = false
                    }
                    findViewById<EditText>(R.id.edit_address).apply {
                        isFocusable = false
                        isFocusableInTouchMode = false
                        isLongClickable = false
                    }
                    findViewById<EditText>(R.id.edit_phone).apply {
                        isFocusable = false
                        isFocusableInTouchMode = false
                        isLongClickable = false
                    }
                    findViewById<EditText>(R.id.edit_zipcode).apply {
                        isFocusable = false
                        isFocusableInTouchMode = false
                        isLongClickable = false
                    }
                    // Clearing this listener overrides the one set in initView, so both the region
                    // picker and submitting are disabled.
                    findViewById<TextView>(R.id.tv_address).setOnClickListener(null)
                    findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
                }
            }
        })
        // Called without arguments, unlike the region requests, which pass a parent_id.
        loadData.refreshDataForMap()

        areaData = LoadData(Api.City, this)
        areaData._setOnLoadingListener(object : SimpleRequestListener<CityEntity>() {
             override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CityEntity>) {
                 // An empty child list shows no dialog, so the picker chain ends silently at that
                 // level.
                 if(result.data.area_list.isNullOrEmpty()) {
                     return
                 }
                 // Each completed region load opens a new dialog, and choosing an item may trigger
                 // the next load. For example, the list for parent_id "1" opens, picking a type
                 // "1" item loads its children, and picking a type "2" child loads the next level.
                 alert {
                     title = "请选择"
                     items(result.data.area_list) { dialog, item, position ->
                         when(item.region_type?:"") {
                             "1" -> {
                                 // Provinces and cities are held only temporarily, so backing out
                                 // midway leaves the committed region unchanged.
                                 tempProvince = item
                                 areaData.refreshDataForMap(Pair("parent_id", item.region_id))
                             }
                             "2" -> {
                                 tempCity = item
                                 areaData.refreshDataForMap(Pair("parent_id", item.region_id))
                             }
                             "3" -> {
                                 // A type "3" pick commits all three ids together, relying on the
                                 // province and city that were picked earlier in the same chain.
                                 province = tempProvince!!.region_id
                                 city = tempCity!!.region_id
                                 district = item.region_id

                                 findViewById<TextView>(R.id.tv_address).setText(tempProvince!!.region_name + " " + tempCity!!.region_name + " " + item.region_name)
                             }
                         }
                         // Runs for every item type, so only one picker dialog is open at a time.
                         dialog.dismiss()
                     }
                 }.show()
             }
         })
    }

    private var tempProvince : CityEntity.X? = null
    private var tempCity : CityEntity.X? = null

    private fun initView() {
        // The activity itself handles the clicks in onClick; areaData is created later in
        // initRequest but within the same onCreate, before any click can arrive.
        findViewById<TextView>(R.id.tv_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_address -> {
                // Starts the chain at parent_id "1", which yields the top-level list for the first
                // dialog.
                areaData.refreshDataForMap(Pair("parent_id", "1"))
            }
            R.id.tv_submit -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                // Checks run in a fixed order (name, phone, address, region), and only the first
                // failure is shown.
                if (name.isBlank()) {
                    showToast("请输入姓名")
                    return
                }
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                val address = findViewById<EditText>(R.id.edit_address).text.toString()
                if (address.isBlank()) {
                    showToast("请输入收货地址")
                    return
                }
                if (district == null) {
                    showToast("请选择所在地区")
                    return
                }
                // Zipcode has no check, so a blank value is sent as is.
                val zipcode = findViewById<EditText>(R.id.edit_zipcode).text.toString()
                // Without an id the save creates an entry; with one, address_id is added first so
                // the save targets that entry.
                if (addressId == null) {
                    submitData.refreshDataForMap("consignee" to name, "tel" to phone, "province" to province, "city" to city, "district" to district, "address" to address, "zipcode" to zipcode)
                } else {
                    submitData.refreshDataForMap("address_id" to addressId, "consignee" to name, "tel" to phone, "province" to province, "city" to city, "district" to district, "address" to address, "zipcode" to zipcode)
                }
            }
        }
    }
}
