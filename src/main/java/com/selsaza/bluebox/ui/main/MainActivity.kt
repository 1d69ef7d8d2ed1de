/*
 * Hosts the main screen: five bottom tabs switch fragments inside one container, while an
 * app-update check and a config load start on launch. onCreate sets up the window, then calls
 * initView and initRequest in that order. Clicking the home tab sets the current fragment, and the
 * other tabs rely on that, because each one hides whatever fragment is current. Fragments other
 * than home are built on first use and then only shown or hidden. An EventBus subscription,
 * registered in onCreate and removed in onDestroy, lets other screens ask the store and mine
 * fragments to refresh.
 */
package com.selsaza.bluebox.ui.main

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.View
import android.widget.RadioButton

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.Event
import com.selsaza.bluebox.entity.home.ConfigEntity
import com.selsaza.bluebox.entity.home.VersionEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.RequestData
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.AppUpdateManager
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget._AlertDialog

import android.content.DialogInterface

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * The fragment now visible in R.id.layout_context; it stays null until the first home click,
     * and every tab branch except home dereferences it with !!.
     */
    private var currentFragment: Fragment? = null
    private val homeFragment = HomeFragment2()
    private var storeFragment: StoreFragment? = null
    private var goodsFragment: GoodsFragment? = null
    private var carFragment: ShoppingCarFragment? = null
    private var mineFragment: MineFragment? = null

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
     * always shows it.
     */
    private var exitTime: Long = 0

    /**
     * Assigned in initRequest, which runs during onCreate, so the rest of the activity can read it
     * after that.
     */
    private lateinit var updateData: LoadData<VersionEntity>
    /** The settings the tax-rule dialogs read (UserInfoManager.config), loaded as the session starts. */
    private val configData: LoadData<ConfigEntity> by RequestData(Api.Config) { UserInfoManager.config = it.data.info }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // LIGHT_STATUS_BAR exists only from API 23 (M), hence the version check; the layout
            // draws under the now transparent status bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_main)
        // 动态申请权限
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)

        // Registering here and unregistering in onDestroy keeps the subscription tied to the
        // activity's lifetime.
        EventBus.getDefault().register(this)

        initView()
        initRequest()
    }

    private fun initRequest() {
        updateData = LoadData(Api.AppUpdate, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                val info = result.data.info
                // Offer the download only when the server has a newer Android build
                if (info != null && !info.http_url.isNullOrBlank() && "0" == info.app_type) {
                    if (info.position ?: 0 > _Systems.getAppVersionCode(this@MainActivity)) {
                        // Any value other than "1" makes the update optional; in that case a
                        // cancel button is added below and the value is passed on to downloadApk.
                        val isCancelable = ("1" != info.is_forced_updating)
                        val builder = _AlertDialog.Builder(this@MainActivity)
                            .setTitle(info.app_name)
                            .setMessage(info.update_text)
                            .setCancelable(false)
                            .setOkButton("下载", DialogInterface.OnClickListener { _, _ ->
                                AppUpdateManager.downloadApk(this@MainActivity, info.http_url, isCancelable)
                            });
                        if (isCancelable) {
                            builder.setCancelButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                            })
                        }
                        builder.show()
                    }
                }
            }
        })
        // Both requests start here without waiting for each other; the update dialog appears only
        // when its response arrives.
        updateData._refreshData()
        configData._refreshData()
    }

    /**
     * Because super is not called, the fragment manager's state is not put in the bundle, so a
     * recreated activity starts with no fragments and builds them again through initView.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
    }

    private fun initView() {
        findViewById<RadioButton>(R.id.tab_home).setOnClickListener(this)
        findViewById<RadioButton>(R.id.tab_goods).setOnClickListener(this)
        findViewById<RadioButton>(R.id.tab_setting).setOnClickListener(this)
        findViewById<RadioButton>(R.id.tab_mine).setOnClickListener(this)
        findViewById<RadioButton>(R.id.tab_car).setOnClickListener(this)
        // This click runs onClick while currentFragment is still null, so the home branch uses
        // replace and sets currentFragment before any other tab can call hide on it.
        findViewById<RadioButton>(R.id.tab_home).performClick()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_home -> {
                // Tapping the tab that is already shown does nothing.
                if (currentFragment === homeFragment) return
                var transaction = supportFragmentManager.beginTransaction()
                if (currentFragment != null) {
                    transaction.show(homeFragment).hide(currentFragment!!)
                } else {
                    transaction.replace(R.id.layout_context, homeFragment)
                }
                // commitAllowingStateLoss does not throw if the click arrives after the instance
                // state has been saved.
                transaction.commitAllowingStateLoss()
                currentFragment = homeFragment
            }
            R.id.tab_goods -> {
                if (currentFragment === goodsFragment) return
                // The first visit adds the fragment and hides the current one; later visits only
                // show it again, so its view and state are kept.
                if (goodsFragment == null) {
                    goodsFragment = GoodsFragment()
                    supportFragmentManager.beginTransaction()
                        .add(R.id.layout_context, goodsFragment!!)
                        .hide(currentFragment!!)
                        .commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                        .show(goodsFragment!!)
                        .hide(currentFragment!!)
                        .commitAllowingStateLoss()
                }
                currentFragment = goodsFragment
            }
            R.id.tab_car -> {
                if (currentFragment === carFragment) return
                if (carFragment == null) {
                    carFragment = ShoppingCarFragment()
                    supportFragmentManager.beginTransaction()
                        .add(R.id.layout_context, carFragment!!)
                        .hide(currentFragment!!)
                        .commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                        .show(carFragment!!)
                        .hide(currentFragment!!)
                        .commitAllowingStateLoss()
                }
                currentFragment = carFragment
            }
            // tab_setting shows mineFragment, while tab_mine below shows storeFragment.
            R.id.tab_setting -> {
                if (currentFragment === mineFragment) return
                if (mineFragment == null) {
                    mineFragment = MineFragment()
                    supportFragmentManager.beginTransaction()
                        .add(R.id.layout_context, mineFragment!!)
                        .hide(currentFragment!!)
                        .commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                        .show(mineFragment!!)
                        .hide(currentFragment!!)
                        .commitAllowingStateLoss()
                }
                currentFragment = mineFragment
            }
            R.id.tab_mine -> {
                if (currentFragment === storeFragment) return
                if (storeFragment == null) {
                    storeFragment = StoreFragment()
                    supportFragmentManager.beginTransaction()
                        .add(R.id.layout_context, storeFragment!!)
                        .hide(currentFragment!!)
                        .commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                        .show(storeFragment!!)
                        .hide(currentFragment!!)
                        .commitAllowingStateLoss()
                }
                currentFragment = storeFragment
            }
        }
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms exit: a press at 10000 ms sets exitTime; a second at 11500 ms
        // gives a difference of 1500 and calls exitSystem; a second at 12500 ms shows the hint
        // again instead.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    /**
     * Only fragments that have already been created are refreshed; the ones not visited yet are
     * null and are skipped.
     */
    fun refreshInfo() {
        storeFragment?.refreshInfo()
        mineFragment?.refreshInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun changeStoreInfo(info: Event){
        if (info == Event.StoreInfo){
            refreshInfo()
        }
    }

}
