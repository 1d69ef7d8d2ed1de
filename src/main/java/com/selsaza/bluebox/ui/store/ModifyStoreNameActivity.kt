/*
 * Lets the user edit the store name. The field is prefilled from UserInfoManager.dealers_name, and
 * the title-bar action sends the typed text through an UpdateStoreName LoadData. On success the
 * screen closes with RESULT_OK, stores the new name in UserInfoManager and posts Event.StoreInfo
 * so other screens can redraw it.
 */
package com.selsaza.bluebox.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.Event
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_modify_store_name.*
import org.greenrobot.eventbus.EventBus

class ModifyStoreNameActivity : BaseActivity() {

    /**
     * Holds the name from the last accepted click, so the success callback can copy it into
     * UserInfoManager; it is set just before each request starts, which keeps the !! below from
     * failing.
     */
    private var nickName : String? = null
    private lateinit var saveData: LoadData<VoidEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_store_name)
        initView()
        initRequest()
    }

    private fun initRequest() {
        saveData = LoadData(Api.UpdateStoreName, this)
        saveData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                // finish() only schedules closing, so the shared name update and the event post
                // below still run.
                finish()
                UserInfoManager.dealers_name = nickName!!
                EventBus.getDefault().post(Event.StoreInfo)
            }
        })
    }

    private fun initView() {
        edit_name.setText(UserInfoManager.dealers_name?:"")
        tv_titleBar_right.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val name = edit_name.getText().toString()
                // Empty or whitespace-only input shows a prompt and sends nothing; other text is
                // sent as typed, without trimming.
                if(name.isBlank()){
                    showToast("请输入昵称")
                    return
                }
                nickName = name
                saveData._loadData(name)
            }
        })
    }
}
