/*
 * Lets the user edit the store phone. The current number arrives as the "data" extra and prefills
 * the field, and the title-bar action submits the text through an UpdateDealerPhone LoadData. On
 * success the screen finishes with RESULT_OK and puts the new number in the "data" extra for the
 * caller. Unlike the name screen, it changes no shared state and posts no event.
 */
package com.selsaza.bluebox.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_modify_store_phone.*

class ModifyStorePhoneActivity : BaseActivity() {

    // Starts as the passed-in number and is overwritten on every click, so the result carries the
    // text from the latest click.
    private var phone : String? = null

    private lateinit var saveData: LoadData<VoidEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_store_phone)
        phone = intent?.getStringExtra("data")
        initView()
        initRequest()
    }

    private fun initRequest() {
        saveData = LoadData(Api.UpdateDealerPhone, this)
        saveData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK, Intent().putExtra("data", phone))
                finish()
            }
        })
    }

    private fun initView() {
        edit_phone.setText(phone)
        tv_titleBar_right.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val p = edit_phone.getText().toString()
                // Assigned before the blank check, so a blank click also replaces the stored value
                // even though no request is sent.
                phone = p
                if(p.isBlank()){
                    showToast("请输入门店电话")
                    return
                }
                saveData._loadData(p)
            }
        })
    }
}
