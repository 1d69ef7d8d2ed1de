/*
 * Shows the bank account details passed in through the "data" argument and reveals a section
 * chosen by account_type. The submit button starts ModifyBankActivity for result with request code
 * 44, carrying the same info. When that result comes back OK, which happens through the host
 * activity's forwarding, the fragment calls finish().
 */
package com.selsaza.bluebox.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.user.AccountInfoEntity

import org.jetbrains.anko.support.v4.startActivityForResult

class AccountInfoFragment : BaseFragment() {

    /**
     * Cached so that onClick can pass the same record on to ModifyBankActivity.
     */
    private var data: AccountInfoEntity.Info? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_account_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is to a non-null type, so a missing or differently typed argument throws here.
        val data = arguments?.getSerializable("data") as AccountInfoEntity.Info
        this.data = data
        initView(data)
    }

    private fun initView(data: AccountInfoEntity.Info?) {
        this.data = data
        requireView().findViewById<TextView>(R.id.tv_name).text = data!!.name
        requireView().findViewById<TextView>(R.id.tv_bankNo).text = data.bank_no
        requireView().findViewById<TextView>(R.id.tv_bankName).text = data.bank_name
        requireView().findViewById<TextView>(R.id.tv_bankOpen).text = data.bank_open
        // A null account_type becomes "", so it matches no branch. Neither section is made visible
        // for it, nor for any value other than "1" or "2".
        when (data.account_type ?: "") {
            "1" -> requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
            "2" -> requireView().findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE
        }
        // The fragment itself is the click listener, and clicks are handled in onClick.
        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_submit -> {
                // The request code 44 here must match the check in onActivityResult.
                startActivityForResult<ModifyBankActivity>(44, "data" to data)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or any other request code, leaves the screen open.
        if (requestCode == 44 && resultCode == Activity.RESULT_OK)
            finish()
    }

}
