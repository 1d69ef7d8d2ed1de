/*
 * Shows the store profile fetched by a GetInfo LoadData and lets the user change the logo, name
 * and phone, or open photo screens. Each GetInfo result is copied into UserInfoManager and
 * announced with Event.StoreInfo. The activity subscribes to that event, as the name-edit screen's
 * success path also posts it, and redraws the logo and name from UserInfoManager. A logo change
 * runs the dialog upload, then UpdateStoreLogo, then a GetInfo reload, so the new logo appears
 * only after the reload. Phone edits come back through onActivityResult with request code 11
 * instead.
 */
package com.selsaza.bluebox.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.Event
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.common.UploadEntity
import com.selsaza.bluebox.entity.user.BusinessEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.widget.SelectPhotoDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_store_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.File

class StoreCenterActivity : BaseActivity() {

    /**
     * Holds the file info from the last finished logo upload.
     */
    private var uploadInfo: UploadEntity.FileInfo? = null
    private lateinit var loadData: LoadData<BusinessEntity>
    private lateinit var updateHeaderData: LoadData<VoidEntity>

    /**
     * Created on first use, which may be its first show or the first onActivityResult call; when
     * an upload finishes, its URL is sent as the new logo.
     */
    private val selectPhotoDialog by lazy {
        object : SelectPhotoDialog(this@StoreCenterActivity){
            override fun onUploadComplete(key: String?, info: UploadEntity.FileInfo, file: File) {
                uploadInfo = info
                updateHeaderData._loadData(info.url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)
        initRequest()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initRequest() {
        // Built before loadData but only started after an upload, by which time loadData exists;
        // its success simply reloads the profile.
        updateHeaderData = LoadData(Api.UpdateStoreLogo, this)
        updateHeaderData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>(){

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                loadData._reLoadData()
            }

        })

        loadData = LoadData(Api.GetInfo, this)
        // LoadingHelper receives loadData itself, so loadData must already be assigned on the line
        // above.
        loadData._setOnLoadingListener(object : LoadingHelper<BusinessEntity>(layout_content, loadData){
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<BusinessEntity>) {
                // If info is null, userInfo and the stored logo both become null, while initView
                // leaves the views unfilled.
                UserInfoManager.userInfo = result.data.info
                UserInfoManager.dealers_logo = result.data.info?.dealers_logo
                // Once this activity is registered, the post also reaches its own changeStoreInfo,
                // which redraws the logo and name from the values just stored.
                EventBus.getDefault().post(Event.StoreInfo)
                initView(result.data.info)
            }
        })

        loadData._loadData()
    }

    private fun initView(info: BusinessEntity.Info?) {
        // Listeners are attached again on every successful load, and the is_zhenlang check below
        // then removes them again where it applies.
        iv_header.setOnClickListener(this)
        tv_storeName.setOnClickListener(this)
        tv_business.setOnClickListener(this)
        tv_id.setOnClickListener(this)
        tv_storeIn.setOnClickListener(this)
        tv_storePhone.setOnClickListener(this)
        if(info != null){
            with(iv_header){
                Glide.with(this).load(info.dealers_logo).apply(bitmapTransform(CircleCrop()).error(R.drawable.geren_mr).placeholder(R.drawable.geren_mr)).into(this)
            }
            tv_storeName.text = info.dealers_name
            tv_name.text = info.link_man
            tv_phone.text = info.tel
            tv_address.text = info.address
            tv_storePhone.text = info.dealers_phone
            tv_businessName.text = info.license_name
            tv_code.text = info.dealers_id
            tv_storeType.text = info.account_type_str
            // Only an account_type equal to the string "1" shows the type description; any other
            // value, including null, hides it.
            when(info.account_type){
                "1" -> {
                    tv_typeDesc.visibility = View.VISIBLE
                }
                else -> {
                    tv_typeDesc.visibility = View.GONE
                }
            }
            // When is_zhenlang is "1", the phone, name and logo rows lose their listeners and
            // become read-only; the business, ID and store-in rows stay tappable.
            if(info.is_zhenlang == "1"){
                tv_storePhone.setOnClickListener(null)
                tv_storeName.setOnClickListener(null)
                iv_header.setOnClickListener(null)
            }
        }
    }

    /**
     * The views pass the activity itself as their click listener; ids are matched against
     * com.momtime.store.R, and an id with no branch does nothing.
     */
    override fun onClick(view: View) {
        when(view.id){
            com.momtime.store.R.id.iv_header -> {
                selectPhotoDialog.show()
            }
            com.momtime.store.R.id.tv_business -> {
                startActivity<StorePhotoActivity>("data" to 1)
            }
            com.momtime.store.R.id.tv_id -> {
                startActivity<StorePhotoActivity>("data" to 2)
            }
            com.momtime.store.R.id.tv_storeIn -> {
                startActivity<StorePhotoActivity>("data" to 4)
            }
            com.momtime.store.R.id.tv_storePhone -> {
                // Passes the displayed number so the phone screen can prefill it; request code 11
                // links the reply to onActivityResult.
                startActivityForResult<ModifyStorePhoneActivity>(11, "data" to tv_storePhone.text.toString())
            }

            com.momtime.store.R.id.tv_storeName -> {
                // Started without asking for a result; the new name returns through
                // Event.StoreInfo instead.
                startActivity<ModifyStoreNameActivity>()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reply without the extra sets the phone text to null, which shows as empty.
        if(requestCode == 11 && resultCode == Activity.RESULT_OK){
            tv_storePhone.text = data?.getStringExtra("data")
        }
        // Every result, including code 11, is forwarded to the photo dialog, which creates the
        // lazy dialog if it has not been used yet.
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe
    fun changeStoreInfo(info : Event){
        // Other Event values are ignored; the logo and name come from UserInfoManager, not from a
        // new request.
        if(info == Event.StoreInfo){
            with(iv_header){
                Glide.with(this).load(UserInfoManager.dealers_logo).apply(bitmapTransform(CircleCrop()).error(R.drawable.geren_mr).placeholder(R.drawable.geren_mr)).into(this)
            }
            tv_storeName.text = UserInfoManager.dealers_name
        }
    }

}
