/*
 * Hosts two tabs of employee pages and opens the create screen from the title bar's right text.
 * When that screen returns RESULT_OK, the page-0 list fragment held in listFragment is asked to
 * refresh. The adapter records page 0 both when getItem builds it and when instantiateItem returns
 * a fragment the fragment manager already holds.
 */
package com.selsaza.bluebox.ui.employee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity

import kotlinx.android.synthetic.main.activity_employee_manager.*
import org.jetbrains.anko.startActivityForResult

class EmployeeManagerActivity : BaseActivity() {

    /**
     * Kept so a successful create can refresh the list page. It stays null until the pager builds
     * or restores page 0.
     */
    private var listFragment : EmployeeListFragment? = null
    /**
     * Gives both the page count and the tab labels; any position past 0 gets an
     * EmployeeDataFragment.
     */
    val titles = arrayListOf("员工管理", "员工数据")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_manager)

        initView()
    }
    private fun initView(){

        //添加员工
        tv_titleBar_right.setOnClickListener {
            // onActivityResult checks only the result code, not this request code 11.
            startActivityForResult<EmployeeCreateActivity>(11)
        }

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // A page restored after a rotation comes back here without getItem.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { if (position == 0) listFragment = it as EmployeeListFragment }

            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        listFragment = EmployeeListFragment()
                        listFragment!!
                    }
                    else -> {
                        EmployeeDataFragment()
                    }
                }
            }
        }
        // The tab labels come from getPageTitle, and so from titles.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            // Because of the safe call, nothing is refreshed if page 0 has not been built or
            // restored yet.
            listFragment?.refreshData()
        }
    }
}
