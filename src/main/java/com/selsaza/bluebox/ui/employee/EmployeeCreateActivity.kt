/*
 * Collects a new employee's name, account, password and add-price amount, asks for confirmation,
 * then sends them to the employee-create endpoint. The LoadData holder is built once in onCreate
 * and reused by every submit. Its completion listener shows the server message, opens
 * EmployeeGoodsActivity with the returned content and reports RESULT_OK before closing this
 * screen. The help button only shows a fixed text on how the add-price amount sets the employee's
 * minimum price.
 */
package com.selsaza.bluebox.ui.employee

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.employee.EmployeeCreateEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.AlertConfirmDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * 创建新员工
 */
class EmployeeCreateActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initRequest during onCreate, before any click can reach onClick.
     */
    private lateinit var createData: LoadData<EmployeeCreateEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_create)
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
    }

    private fun initRequest() {
        createData = LoadData<EmployeeCreateEntity>(Api.EmployeeCreate, this)
            .apply {
                _setOnLoadingListener(object : SimpleRequestListener<EmployeeCreateEntity>() {
                    override fun onLoadComplete(
                        api: Api,
                        request: HttpRequest,
                        result: IHttpResult<EmployeeCreateEntity>
                    ) {
                        showToast(result.message)
                        // The returned content travels as "EXTRA-ID". That screen is started
                        // before finish, so the user lands on it rather than back on the caller.
                        startActivity<EmployeeGoodsActivity>("EXTRA-ID" to result.data.content)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            }
    }

    /**
     * Each of the four checks returns at the first empty field, so only one toast shows per tap.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isBlank()) {
                    showToast("员工名称不能为空")
                    return
                }

                val username = findViewById<EditText>(R.id.edit_username).text.toString()
                if (username.isBlank()) {
                    showToast("员工账号不能为空")
                    return
                }

                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (pwd.isBlank()) {
                    showToast("密码不能为空")
                    return
                }

                val min = findViewById<EditText>(R.id.edit_min).text.toString()
                // Unlike the three checks above, this one uses isEmpty, so an amount made only of
                // spaces passes and is sent as typed.
                if (min.isEmpty()) {
                    showToast("一键加价金额不能为空")
                    return
                }

                alert {
                    message = "确认创建员工"
                    // The request is sent only from the OK button. Type is always "1", and
                    // add_price is the raw text, so typing 5 sends the string "5".
                    positiveButton(android.R.string.ok) {
                        //创建员工
                        createData.refreshDataForMap(
                            "type" to "1",
                            "staff_name" to name,
                            "staff_tel" to username,
                            "password" to pwd,
                            "add_price" to min
                        )
                    }
                    // Cancel just closes the dialog, and nothing is sent.
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
            R.id.tv_help -> {
                AlertConfirmDialog(v.context)
                    .show("1.该金额用于调整员工改价底限\n2.计算规则:\n员工最低可售价 = 老板最低可售价 + 员工加价后员工最低可售价 > 零售价，则取零售价") {}
            }
        }
    }

}
