/*
 * Collects and submits a dealer's sign-up or profile details, either as a store with license and
 * storefront photos or as an individual with only a contact name. The screen's mode comes from the
 * LoginParam in the launching intent: a first registration posts to a register endpoint, while an
 * edit first loads the current profile and then posts to an update endpoint. Photo and address
 * pickers write their results into fields of the activity, and the submit handler validates those
 * fields in order before building the request map. After a successful submit, the activity may
 * open a result screen, then sets RESULT_OK and finishes.
 */
package com.selsaza.bluebox.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.common.UploadEntity
import com.selsaza.bluebox.entity.user.BusinessEntity
import com.selsaza.bluebox.entity.user.LoginEntity
import com.selsaza.bluebox.entity.user.LoginParam
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.user.WebContentActivity
import com.selsaza.bluebox.widget.AddressSelectDialog
import com.selsaza.bluebox.widget.SelectPhotoDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span

import java.io.File

import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {

    /**
     * Holds the mode flags and, for a first registration, the credentials that get sent with it;
     * initData changes isCreate and isCompany on this same object.
     */
    private lateinit var param : LoginParam
    /**
     * Only assigned when param.isCreate is true at start, and only used on the create path of
     * submit.
     */
    private var registerData : LoadData<LoginEntity> ? = null
    /**
     * Stays null until the profile request completes and initData runs, so the edit-mode submit
     * path depends on that load having finished.
     */
    private var updateData : LoadData<LoginEntity> ? = null
    private var infoData : LoadData<BusinessEntity> ? = null

    /**
     * Server-side image values sent as "license" and "shop_head"; set by an upload in selectPhoto
     * or by prefilling from the loaded profile.
     */
    private var imgBusiness : String ? = null
    private var imgStore : String ? = null

    /**
     * Ids, not display names, from the address dialog; all three are set together in one select
     * callback.
     */
    private var province : String ? = null
    private var city : String ? = null
    private var district : String ? = null

    private lateinit var addressDialog : AddressSelectDialog
    private lateinit var selectPhotoDialog : SelectPhotoDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // The launching intent must carry a LoginParam under "data"; with no such extra the cast
        // fails here, before any view is set up.
        param = intent?.getSerializableExtra("data") as LoginParam
        initView()
        // initView must run first so that the click handlers and dialogs exist before any request
        // can finish and touch them.
        initRequest()
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
    }

    private fun initRequest() {
        // The personal branch also changes the title, relabels the name field and hides the
        // business section, matching what initData does for a loaded personal account.
        if(param.isCreate) { // 初次注册
            if(param.isCompany) { // 注册商家账号
                registerData = LoadData(Api.RegisterStores, this)
            } else { // 注册个人账号
                findViewById<TextView>(R.id.tv_titleBar_title).text = "实名认证"
                findViewById<TextView>(R.id.tv_name).text = "姓名"
                findViewById<LinearLayout>(R.id.layout_buss).visibility = View.GONE
                registerData = LoadData(Api.RegisterPersonal, this)
            }
            registerData !!._setOnLoadingListener(object : SimpleRequestListener<LoginEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>) {
                    showToast("注册成功")
                    // Any status other than "0" or "2" (including "1" or null) opens no result
                    // screen, but the activity still finishes with RESULT_OK below.
                    when(result.data.info?.statu) {
                        "0" -> {
                            startActivity<LoginResultActivity>("JASJFSALFJSA" to "0")
                        }
                        "1" -> {

                        }
                        "2" -> {
                            startActivity<LoginResultActivity>("JASJFSALFJSA" to "2", "data" to result.data.info?.remark)
                        }
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        } else {// 补充信息或修改信息
            infoData = LoadData(Api.GetInfo, this)
            // LoadingHelper wraps the content layout, so presumably it manages the loading and
            // error state shown there while the profile request runs.
            infoData !!._setOnLoadingListener(object : LoadingHelper<BusinessEntity>(findViewById(R.id.layout_content), infoData !!) {
                override fun __onComplete(request: HttpRequest?, result: IHttpResult<BusinessEntity>) {
                    initData(result.data)
                }
            })
            infoData !!._loadData()
        }
    }

    private fun initData(data: BusinessEntity) {
        // From here on, submit takes the update path, even if the screen was opened as a first
        // registration.
        param.isCreate = false
        if (data.info != null) {
            // The account type comes from the server when info is present: dealers_type "1" means
            // store, while any other value, including null, means personal. With no info, the flag
            // passed in the intent is kept.
            param.isCompany = data.info?.dealers_type == "1"
            if(param.isCompany) {
                findViewById<EditText>(R.id.edit_storeName).setText(data.info?.dealers_name)
                findViewById<EditText>(R.id.edit_businessName).setText(data.info?.license_name)
                findViewById<EditText>(R.id.edit_address).setText(data.info?.address)

                if (!data.info?.license_oimg.isNullOrEmpty()) {
                    // The value kept for resubmission comes from license_oimg, while the preview
                    // loads the first entry of license, so the stored value and the displayed URL
                    // can differ.
                    imgBusiness = data.info?.license_oimg !![0]
                    val view = findViewById<ImageView>(R.id.iv_business)
                    Glide.with(view).load(data.info?.license!![0]).into(view)
                }

                if (!data.info?.shop_head_oimg.isNullOrEmpty()) {
                    imgStore = data.info?.shop_head_oimg !![0]
                    val view = findViewById<ImageView>(R.id.iv_store)
                    Glide.with(view).load(data.info?.shop_head!![0]).into(view)
                }
            } else {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "实名认证"
                findViewById<TextView>(R.id.tv_name).text = "姓名"
                findViewById<LinearLayout>(R.id.layout_buss).visibility = View.GONE
            }
            findViewById<EditText>(R.id.edit_name).setText(data.info?.link_man)
        }
        // The update endpoint is picked from the isCompany value that was just resolved, so a
        // store profile loaded here always goes to UpdateDealerStores.
        if(param.isCompany) {
            updateData = LoadData(Api.UpdateDealerStores, this)
        } else {
            updateData = LoadData(Api.UpdateDealerPersonal, this)
        }
        updateData !!._setOnLoadingListener(object : SimpleRequestListener<LoginEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>) {
                when(result.data.info?.statu) {
                    "0" -> {
                        startActivity<LoginResultActivity>("JASJFSALFJSA" to "0")
                    }
                    "1" -> {

                    }
                    "2" -> {
                        startActivity<LoginResultActivity>("JASJFSALFJSA" to "2", "data" to result.data.info?.remark)
                    }
                }
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.layout_city).setOnClickListener(this@RegisterActivity)
        findViewById<ImageView>(R.id.iv_business).setOnClickListener(this@RegisterActivity)
        findViewById<ImageView>(R.id.iv_store).setOnClickListener(this@RegisterActivity)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this@RegisterActivity)

        // Builds a single spanned label in which each of the four agreement names is a separate
        // blue, clickable span. Each click opens WebContentActivity with its own document key.
        findViewById<TextView>(R.id.tv_protocol).text = _Span.newSpan("我已阅读并同意 ")
                .append("平台入驻协议").setTextColor(Color.BLUE).setOnClickListener(findViewById(R.id.tv_protocol), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity<WebContentActivity>(Intent.EXTRA_TITLE to "平台入驻协议", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "dealer_platform_protocol")
                    }
                }).append("、").append("店铺服务协议").setTextColor(Color.BLUE).setOnClickListener(findViewById(R.id.tv_protocol), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity<WebContentActivity>(Intent.EXTRA_TITLE to "店铺服务协议", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "dealer_service_protocol")
                    }
                }).append("、").append("代收付协议").setTextColor(Color.BLUE).setOnClickListener(findViewById(R.id.tv_protocol), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity<WebContentActivity>(Intent.EXTRA_TITLE to "代收付协议", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "dealer_business_protocol")
                    }
                }).append("、").append("隐私政策").setTextColor(Color.BLUE).setOnClickListener(findViewById(R.id.tv_protocol), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity<WebContentActivity>(Intent.EXTRA_TITLE to "隐私政策", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "user_privacy_protocol")
                    }
                }).build()

        addressDialog = object : AddressSelectDialog(this){
            // Only the ids are kept for submission; the names are shown in the three text views.
            override fun select(provinceId: String, provinceName: String, cityId: String, cityName: String, districtId: String, districtName: String) {
                this@RegisterActivity.province = provinceId
                this@RegisterActivity.city = cityId
                this@RegisterActivity.district = districtId
                this@RegisterActivity.findViewById<TextView>(R.id.tv_province).text = provinceName
                this@RegisterActivity.findViewById<TextView>(R.id.tv_city).text = cityName
                this@RegisterActivity.findViewById<TextView>(R.id.tv_district).text = districtName
            }
        }

        selectPhotoDialog  = object : SelectPhotoDialog(this, false){
            override fun onUploadComplete(key: String?, info: UploadEntity.FileInfo, file: File) {
                // The key is the one passed to show() in onClick ("0" or "1") and is assumed to be
                // non-null on the way back.
                this@RegisterActivity.selectPhoto(key!!, info, file)
            }
        }
    }

    /**
     * Routes an uploaded image by its key: "0" fills the business license and "1" fills the store
     * photo. Any other key is ignored.
     */
    private fun selectPhoto(key: String, info: UploadEntity.FileInfo, file: File?) {
        when(key){
            "0" -> {
                imgBusiness = info.url
                findViewById<ImageView>(R.id.iv_business).let {
                    // The uploaded URL is stored even when the local file is missing; the preview
                    // only updates when the file exists on disk.
                    if(file?.exists()== true)Glide.with(it).load(file).into(it)
                }
            }
            "1" -> {
                imgStore = info.url
                findViewById<ImageView>(R.id.iv_store).let {
                    if(file?.exists()== true)Glide.with(it).load(file).into(it)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.layout_city -> {
                addressDialog.showSelect()
            }
            R.id.iv_business -> {
                selectPhotoDialog.show("0")
            }
            R.id.iv_store -> {
                selectPhotoDialog.show("1")
            }
            R.id.tv_submit -> {
                // LinkedHashMap keeps the keys in the order they are put, so the request
                // parameters go out in the order written below.
                val map = LinkedHashMap<String, String>()
                // Checks run in on-screen order and stop at the first failure with a toast. For
                // example, a filled name but blank store name shows the store-name message, and
                // nothing later is checked.
                if(param.isCompany) {
                    val name = findViewById<EditText>(R.id.edit_name).text.toString()
                    if(name.isBlank()){
                        showToast("请输入联系人姓名")
                        return
                    }
                    val storeName = findViewById<EditText>(R.id.edit_storeName).text.toString()
                    if(storeName.isBlank()) {
                        showToast("请输入门店名称名称")
                        return
                    }
                    val businessName = findViewById<EditText>(R.id.edit_businessName).text.toString()
                    if(businessName.isBlank()) {
                        showToast("请输入营业执照名称")
                        return
                    }
                    // Only province is checked; city and district are assumed set because the
                    // address dialog assigns all three at once.
                    if(province.isNullOrBlank()) {
                        showToast("请选择省市区")
                        return
                    }
                    val address = findViewById<EditText>(R.id.edit_address).text.toString()
                    if(address.isBlank()) {
                        showToast("请输入详细地址")
                        return
                    }
                    if(imgBusiness.isNullOrBlank()) {
                        showToast("请上传营业执照")
                        return
                    }
                    if(imgStore.isNullOrBlank()) {
                        showToast("请上传门头照片")
                        return
                    }
                    if(!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                        showToast("请先阅读并同意协议")
                        return
                    }

                    map.put("link_man", name)
                    map.put("province", province !!)
                    map.put("city", city !!)
                    map.put("district", district !!)
                    map.put("address", address)
                    map.put("dealers_name", storeName)
                    map.put("license_name", businessName)
                    map.put("license", imgBusiness !!)
                    map.put("shop_head", imgStore !!)
                    // A new store account also sends tel, the SMS code, code_sn and password from
                    // the LoginParam. Each must be non-null there, or the !! throws.
                    if (param.isCreate) {
                        map.put("tel", param.phone !!)
                        map.put("code", param.smsCode !!)
                        map.put("code_sn", param.invitationCode !!)
                        map.put("password", param.password !!)
                        registerData !!._loadData(map)
                    } else {
                        updateData !!._loadData(map)
                    }
                } else {
                    val name = findViewById<EditText>(R.id.edit_name).text.toString()
                    if(name.isBlank()){
                        showToast("请输入联系人姓名")
                        return
                    }
                    if(!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                        showToast("请先阅读并同意协议")
                        return
                    }
                    map.put("link_man", name)
                    // Personal registration sends the same, without the store's fields.
                    if (param.isCreate) {
                        map.put("tel", param.phone !!)
                        map.put("code", param.smsCode !!)
                        map.put("code_sn", param.invitationCode !!)
                        map.put("password", param.password !!)
                        registerData !!._loadData(map)
                    } else {
                        updateData !!._loadData(map)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the photo dialog so that picked or captured images reach it;
        // the dialog itself decides which request codes belong to it.
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data)
    }
}
