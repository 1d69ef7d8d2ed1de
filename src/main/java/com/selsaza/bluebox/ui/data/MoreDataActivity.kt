/*
 * Shows two figures from the same analysis endpoint, plus a total passed in by the caller. Each
 * radio group drives its own request holder, and a check change calls _refreshData with the group
 * number and the option's position. That holder's callback then writes today_num or month_num into
 * its own text view.
 */
package com.selsaza.bluebox.ui.data

import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.data.MoreDataEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.util.RequestData

class MoreDataActivity : BaseActivity() {
    /**
     * Comes from the launching intent's "data" extra and is shown as the total. The extra must be
     * present, because the !! throws when it is missing.
     */
    private lateinit var canEarning: String

    private val moreData by RequestData<MoreDataEntity>(Api.MoreDataAnalysis) {
        // When info is null, the text view keeps whatever it showed before.
        it.data.info?.let {
            findViewById<TextView>(R.id.tv_today).text = it.today_num
        }
    }

    private val moreData2 by RequestData<MoreDataEntity>(Api.MoreDataAnalysis) {
        it.data.info?.let {
            findViewById<TextView>(R.id.tv_month).text = it.month_num
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_data)
        canEarning = intent?.getStringExtra("data")!!
        initView()
    }

    private fun initView() {
        findViewById<RadioGroup>(R.id.radioGroup_1)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_1_1 -> moreData._refreshData(1, 1)
                    R.id.rb_1_2 -> moreData._refreshData(1, 2)
                    R.id.rb_1_3 -> moreData._refreshData(1, 3)
                    R.id.rb_1_4 -> moreData._refreshData(1, 4)
                }
            }

        findViewById<RadioGroup>(R.id.radioGroup_2)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_2_1 -> moreData2._refreshData(2, 1)
                    R.id.rb_2_2 -> moreData2._refreshData(2, 2)
                    R.id.rb_2_3 -> moreData2._refreshData(2, 3)
                    R.id.rb_2_4 -> moreData2._refreshData(2, 4)
                }
            }

        // These calls run after the listeners are set, so checking rb_1_1 and rb_2_1 fires both
        // listeners and loads the first figures with option 1.
        findViewById<RadioGroup>(R.id.radioGroup_1).check(R.id.rb_1_1)
        findViewById<RadioGroup>(R.id.radioGroup_2).check(R.id.rb_2_1)
        findViewById<TextView>(R.id.tv_total).text = "¥$canEarning"
    }
}
