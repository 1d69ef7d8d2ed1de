/*
 * Shows a money summary screen: it inflates the layout, wires click handlers, then fetches account
 * figures through a LoadData for Api.AccountsInfo, whose LoadingHelper fills the amount views once
 * loading completes. A second LoadData for Api.GetMoney submits a full withdrawal after the user
 * confirms a dialog; when that succeeds it reloads the account figures, so the amounts refresh.
 * Clicks route to history and detail screens, passing an Int "data" extra to
 * DepositHistoryActivity to pick which list it opens.
 */
package com.selsaza.bluebox.ui.money

import android.os.Bundle
import android.view.View

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.money.MoneyManagerEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.user.AccountInfoActivity
import com.selsaza.bluebox.ui.user.WebContentActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_money_manager.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class MoneyManagerActivity : BaseActivity(), View.OnClickListener {
    private lateinit var loadData: LoadData<MoneyManagerEntity>
    private lateinit var submitData: LoadData<VoidEntity>
    /**
     * Last loaded figures; stays null until the first AccountsInfo load completes, so before then
     * the tv_submit balance check is skipped.
     */
    private var data: MoneyManagerEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_manager)
        initView()
        // Runs after setContentView because the LoadingHelper is built with layout_content from
        // the inflated layout.
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.GetMoney, this)
        // The success listener calls loadData._reLoadData() although loadData is assigned below;
        // this works because the callback only fires after a submit, by which point initRequest
        // has finished.
        submitData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                        loadData._reLoadData()
                    }

                    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>?, isNetErr: Boolean, errMsg: String?) {
                        // Errors without a result, or with a null or blank message, produce no
                        // feedback; only a non-blank message shows the alert.
                        if (result != null)
                            if (!errMsg.isNullOrBlank()) {
                                alert {
                                    message = errMsg!!
                                    positiveButton(android.R.string.ok) { startActivity<AccountInfoActivity>() }
                                }.show()
                            }
                    }
                })
        loadData = LoadData<MoneyManagerEntity>(Api.AccountsInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<MoneyManagerEntity>(layout_content, loadData) {
                    override fun __onComplete(request: HttpRequest?, result: IHttpResult<MoneyManagerEntity>) {
                        initData(result.data)
                    }
                })
        loadData._loadData()
    }

    private fun initData(data: MoneyManagerEntity) {
        this.data = data
        // A null amount falls back to "--", so the view shows "¥--"; only the cash amount adds the
        // 元 suffix.
        tv_cannot_money.text = "¥${data.cannot_money ?: "--"}"
        tv_audit_money.text = "¥${data.audit_money ?: "--"}"
        tv_cash_money.text = "¥${data.cash_money ?: "--"}元"
        tv_earnings_money.text = "¥${data.earnings_money ?: "--"}"
        tv_earnings_money2.text = "¥${data.earnings_money ?: "--"}"
        tv_total_money.text = "¥${data.total_money ?: "--"}"
        tv_remitting_money.text = "¥${data.remitting_money ?: "--"}"
        // Both flags are compared as exact strings "0" and "1"; this class only ever sets the
        // warning to VISIBLE and never hides it again.
        if (data.is_sign == "0" && data.account_type == "1") tv_warn.visibility = View.VISIBLE
    }

    private fun initView() {
        tv_detail.setOnClickListener(this)
        layout_remitting_money.setOnClickListener(this)
        layout_remit_fail_money.setOnClickListener(this)
        layout_audit_money.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        tv_question.setOnClickListener(this)
        tv_audit_money.setOnClickListener(this)
        layout_earnings_money.setOnClickListener(this)
        layout_earnings_money2.setOnClickListener(this)
        layout_cannot_money.setOnClickListener(this)
        layout_total_money.setOnClickListener(this)
        tv_account.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_detail -> startActivity<IncomeExpensesActivity>()
            R.id.tv_account -> startActivity<AccountInfoActivity>()
            R.id.layout_remitting_money -> startActivity<DepositHistoryActivity>("data" to 2)
            R.id.layout_audit_money -> startActivity<DepositHistoryActivity>("data" to 1)
            R.id.tv_audit_money -> startActivity<DepositHistoryActivity>("data" to 1)
            // Unlike layout_earnings_money2, which passes 0, this starts the history screen with
            // no "data" extra.
            R.id.layout_earnings_money -> startActivity<DepositHistoryActivity>()
            R.id.layout_earnings_money2 -> startActivity<DepositHistoryActivity>("data" to 0)
            R.id.layout_remit_fail_money -> startActivity<DepositHistoryActivity>("data" to 3)
            R.id.layout_cannot_money -> startActivity<CanntEarningActivity>()
            R.id.layout_total_money -> startActivity<EarningListActivity>()
            R.id.tv_submit -> {
                if (data != null) {
                    // Non-numeric text gives null and falls through to the dialog; for example
                    // "0.00" parses to 0.0, shows the toast and returns without asking.
                    var mon = data!!.cash_money.toDoubleOrNull();
                    if (mon != null && mon <= 0) {
                        showToast("您的可提现金额不足")
                        return@onClick
                    }
                }
                alert {
                    message = "是否确认全部提现?"
                    positiveButton(android.R.string.ok) {
                        // The withdrawal request is sent only from the OK button; Cancel just
                        // closes the dialog.
                        submitData._loadData()
                    }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
            R.id.tv_question -> startActivity<WebContentActivity>("EXTRA-ID" to "gerr")
        }
    }
}
