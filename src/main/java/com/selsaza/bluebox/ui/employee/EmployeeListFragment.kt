/*
 * Lists employees in a recycler view whose loading and refreshing go through
 * SimpleRefreshListener. Each row can toggle the employee's status or open EmployeeInfoActivity
 * for that employee. onViewCreated calls initView before initRequest because the status listener
 * uses adapter. A status change carries the row item and the new value as request extras, and on
 * success the listener writes that value into the item and redraws the list instead of fetching it
 * again.
 */
package com.selsaza.bluebox.ui.employee

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.employee.EmployeeListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.widget.view._RecyclerView
import org.jetbrains.anko.internals.AnkoInternals

class EmployeeListFragment : BaseFragment() {

    private lateinit var adapter: BaseRecyclerAdapter<EmployeeListEntity.X>
    private lateinit var listData: LoadData<EmployeeListEntity>
    internal lateinit var modifyStatusData: LoadData<VoidEntity>

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_employee_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initRequest()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<EmployeeListEntity.X>(R.layout.item_list_employee_list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EmployeeListEntity.X) {
                holder.getView<TextView>(R.id.tv_name).text = item.staff_name
                holder.getView<TextView>(R.id.tv_phone).text = item.staff_tel
                holder.getView<Switch>(R.id.switchEnable).isChecked = "1" == item.staff_statu   // 值1时开关状态为打开
                holder.getView<View>(R.id.layout_switch).setOnClickListener {
                    // Extras order matters: index 0 is the item and index 1 is the new status,
                    // which onLoadComplete casts back. For example, staff_statu "1" sends "0", and
                    // "0" is stored on the item after success.
                    modifyStatusData._refreshDataWithExtra(arrayOf<Any>(item, if ("1" == item.staff_statu) "0" else "1"), item.staff_id, if ("1" == item.staff_statu) "0" else "1")
                }

                holder.rootView.setOnClickListener {
                    // Request code 32 opens the detail screen for this row's staff_id.
                    startActivityForResult(AnkoInternals.createIntent(requireActivity(), EmployeeInfoActivity::class.java, arrayOf("EXTRA-ID" to item.staff_id)), 32)
                }
            }
        }
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initRequest() {
        modifyStatusData = LoadData(Api.ModifyStaffStatus, context = this)
        modifyStatusData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                // The cast depends on bindViewHolder putting the EmployeeListEntity.X item first
                // in the extras.
                val ext = request.extras[0] as EmployeeListEntity.X
                ext.staff_statu = request.extras[1].toString()
                // Rebinding every row makes the changed switch show the stored status.
                adapter.notifyDataSetChanged()
            }
        })

        listData = LoadData(Api.EmployeeList, context = this)
        listData._setOnLoadingListener(SimpleRefreshListener(
                requireView().findViewById<_RecyclerView>(R.id.recyclerView),
                listData
        ))
        refreshData()
    }

    /**
     * Reloads the list through listData. It is called by initRequest and can also be called from
     * outside the fragment.
     */
    fun refreshData() {
        listData._refreshData()
    }
}
