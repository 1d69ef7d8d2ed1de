/*
 * Lists messages from the MsgList API and marks a message read on the server the first time the
 * user expands it. initView installs the adapter first; initRequest then wires listData to the
 * RecyclerView through a refresh listener and starts the first load. readData is a separate
 * MsgCheck request sent once for each newly opened unread item. The result is set to OK as soon as
 * the screen is created, whether or not any message is opened.
 */
package com.selsaza.bluebox.ui.user

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import com.momtime.store.R.id
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.home.MessageEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.widget._ExpandableLayout

/**
 * 消息中心
 */
class MessageCenterActivity : BaseActivity() {

    private lateinit var listData:LoadData<MessageEntity>
    private lateinit var readData:LoadData<VoidEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        // Home refreshes its unread icon on this result when the user comes back.
        setResult(RESULT_OK)
        initView()
        initRequest()
    }

    private fun initRequest(){
        listData = LoadData(Api.MsgList,this)
        // The refresh listener is given both the RecyclerView and listData, which links loaded
        // results to the list.
        listData._setOnLoadingListener(SimpleRefreshListener(
                findViewById<RecyclerView>(R.id.recyclerView),listData))
        listData.refreshDataForMap()
        readData = LoadData(Api.MsgCheck,this)
        // readData's completion is ignored because the row and the item are already updated
        // locally before the call is made.
        readData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {

                }
            })
    }

    private fun initView(){
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = object : _BaseRecyclerAdapter<MessageEntity.Item>(R.layout.item_message){
                override fun bindViewHolder(holder:_ViewHolder, position: Int, item: MessageEntity.Item) {
                    holder.getView<TextView>(R.id.tv_title).text = item.title
                    holder.getView<TextView>(R.id.tv_title).isClickable = false
                    holder.getView<TextView>(R.id.tv_content).text = Html.fromHtml(item.content)
                    holder.getView<TextView>(R.id.tv_date).text = item.created_at_str
                    // Rows are recycled, so each bind collapses the content and clears the date
                    // selection; without this, a reused row would keep the previous item's open
                    // state.
                    holder.getView<_ExpandableLayout>(R.id.layout_content)._setExpand(false)
                    holder.getView<TextView>(R.id.tv_date).isSelected = false
                    // is_check is compared as a string: "1" shows the blue dot, and any other
                    // value, including "0", shows red.
                    if(item.is_check == "1") {
                        holder.getView<ImageView>(R.id.iv_point).setImageResource(R.drawable.point_blue)
                    }else {
                        holder.getView<ImageView>(R.id.iv_point).setImageResource(R.drawable.point_red)
                    }
                    holder.getView<_ExpandableLayout>(R.id.layout_content)._setOnExpandListener {expand->
                        holder.getView<TextView>(R.id.tv_date).isSelected = expand
                        // Only the first expansion of an unread item sends a request: is_check is
                        // set to "1" on the item itself, so later expansions and later rebinds of
                        // that item skip this branch and show blue.
                        if(expand && "0" == item.is_check){
                            item.is_check = "1"
                            holder.getView<ImageView>(R.id.iv_point).setImageResource(R.drawable.point_blue)
                            readData.refreshDataForMap("record_id" to item.record_id)
                        }
                    }
                }
            }
        }
    }

}
