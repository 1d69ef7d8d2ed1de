/*
 * Fetches the user's bank account record from Api.BandCardInfo and puts one of two fragments into
 * layout_content, based on that record. The info is passed as the Serializable "data" argument in
 * both cases. The chosen fragment is also kept in a field so that onActivityResult can forward
 * results to it.
 */
package com.selsaza.bluebox.ui.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.LinearLayout

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.user.AccountInfoEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

class AccountInfoActivity : BaseActivity() {

    /**
     * Assigned in initRequest, which onCreate calls right after setContentView, so it is set
     * before any other use.
     */
    private lateinit var loadData: LoadData<AccountInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        initRequest()
    }

    /**
     * Stays null until the request completes. Results that arrive before then are not forwarded to
     * any fragment.
     */
    private var fragment: Fragment? = null

    private fun initRequest() {
        loadData = LoadData<AccountInfoEntity>(Api.BandCardInfo, this)
        val layout_content = findViewById<LinearLayout>(R.id.layout_content)
        // The same layout_content is both the helper's loading area and the container the chosen
        // fragment replaces.
        loadData._setOnLoadingListener(object : LoadingHelper<AccountInfoEntity>(layout_content, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                // info is force-unwrapped, so a response without info throws here. An account_type
                // of "0" always goes to AccountAddFragment.
                if (result.data.info!!.account_type == "0") {
                    val fragment = AccountAddFragment()
                    this@AccountInfoActivity.fragment = fragment
                    val bundle = Bundle()
                    bundle.putSerializable("data", result.data.info)
                    fragment.arguments = bundle
                    // replace removes whatever fragment is already in the container before adding
                    // the new one.
                    this@AccountInfoActivity.supportFragmentManager.beginTransaction().replace(R.id.layout_content, fragment).commit()
                    return
                }

                // Type "1" goes to the add screen unless is_sign is "1". For example, ("1", "0")
                // adds, while ("1", "1") falls through to AccountInfoFragment, as does any other
                // type such as "2".
                if (result.data.info!!.account_type == "1" && result.data.info!!.is_sign != "1") {
                    val fragment = AccountAddFragment()
                    this@AccountInfoActivity.fragment = fragment
                    val bundle = Bundle()
                    bundle.putSerializable("data", result.data.info)
                    fragment.arguments = bundle
                    this@AccountInfoActivity.supportFragmentManager.beginTransaction().replace(R.id.layout_content, fragment).commit()
                    return
                }

                val fragment = AccountInfoFragment()
                this@AccountInfoActivity.fragment = fragment
                val bundle = Bundle()
                bundle.putSerializable("data", result.data.info)
                fragment.arguments = bundle
                this@AccountInfoActivity.supportFragmentManager.beginTransaction().replace(R.id.layout_content, fragment).commit()
            }
        })
        loadData._loadData()
    }

    /**
     * Results are passed on by hand to the stored fragment, which is how AccountInfoFragment
     * learns that request 44 has returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

}
