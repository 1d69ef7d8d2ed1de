/*
 * Checks the client list and its search, a staff member's narrower view, the data home summary
 * with its year-picked trends, the records and ranking pages, and the more-data counts, all driven
 * through AppHost steps. Rows are read from the live RecyclerView children, so only rows laid out
 * on screen are seen. column() walks every shown list because more than one view may carry the
 * recyclerView id. The more-data test inserts an order into the AppHost server before launching
 * its screen, so today's figures include a sale.
 */
package com.selsaza.bluebox.ui.data

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.server.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Seed clients of store 10001: 小红妈妈 and 明明爸爸 (王导购's), 王阿姨 (赵店员's), 李阿姨 (李店员's), 陈先生 (the boss's). */
@RunWith(RobolectricTestRunner::class)
class DataTest {

    /**
     * Reads a TextView of the current activity by id; it throws if the view is absent.
     */
    private fun text(host: AppHost, id: Int): String = host.activity!!.findViewById<TextView>(id).text.toString()

    /** The texts of view [id] in the rows of the shown list. */
    private fun column(host: AppHost, id: Int): List<String> {
        // Only shown lists are kept, so hidden pages that carry the same id add no rows.
        val lists = views(host.activity!!.window.decorView).filter { it.id == R.id.recyclerView && it.isShown }
        // A list not loaded yet holds only its empty view.
        return lists.flatMap { list -> (0 until (list as ViewGroup).childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() } }
    }

    /**
     * Depth-first list of a view and all its descendants, the view itself first.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun clientListShowsTheStoresClientsNewestFirst() {
        val host = AppHost().login().step("tap tab_mine").step("tap layout_khgl")
        // The screen shows four rows.
        assertEquals(listOf("李阿姨", "陈先生", "王阿姨", "明明爸爸"), column(host, R.id.tv_name))
        // slice takes the order counts of rows 0 and 2, the first and third rows.
        assertEquals(listOf("下单数量: 0", "下单数量: 3"), column(host, R.id.tv_count).slice(listOf(0, 2)))
    }

    @Test
    fun searchFiltersByNameAsTyped_andBlankShowsAll() {
        val host = AppHost().login().step("tap tab_mine").step("tap layout_khgl").step("tap tv_search").step("type edit_search 妈妈")
        assertEquals(listOf("小红妈妈"), column(host, R.id.tv_name))
        // Typing a single space counts as blank and brings back the full list, newest first.
        host.step("type edit_search  ")
        assertEquals(listOf("李阿姨", "陈先生"), column(host, R.id.tv_name).take(2))
    }

    @Test
    fun aStaffMemberSeesOnlyTheirOwnClients() {
        // A staff login opens its own client entry, layout_khgl2, which lists only that staff
        // member's clients.
        val host = AppHost().login("13800000002", "staff123", store = "10001").step("tap tab_mine").step("tap layout_khgl2")
        assertEquals(listOf("李阿姨"), column(host, R.id.tv_name))
    }

    @Test
    fun dataHomeSummarises_andTheYearlyTrendsUseTheShownYear() {
        val host = AppHost().login().step("launch DataHomeActivity")
        assertEquals(listOf("10条", "蓝盒婴儿奶粉 2段 800g", "¥248.00", "明明爸爸"),
            listOf(R.id.tv_history, R.id.tv_name, R.id.tv_price, R.id.tv_client).map { text(host, it) })

        // Before any year is picked, the monthly trend is that of the year shown (S13).
        host.step("tap tv_saleMonth")
        // The year comes from the device clock, so the expected label holds in any year.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertEquals("选择年份  ${year}年", text(host, R.id.tv_year))
        // Twelve entries: one point per month of the shown year.
        assertEquals(12, host.activity!!.findViewById<LineChart>(R.id.chart).data.dataSets[0].entryCount)

        // The value is set on the first NumberPicker found in the latest dialog's views, and the
        // dialog's ok then applies the picked year.
        host.step("tap tv_year")
        (ShadowDialog.getLatestDialog().window!!.decorView.let(::views).first { it is NumberPicker } as NumberPicker).value = 2025
        host.step("dialog ok")
        assertEquals("累计:1346.00", text(host, R.id.tv_total))
        val points = host.activity!!.findViewById<LineChart>(R.id.chart).data.dataSets[0]
        // Index 7 of the zero-based monthly series is the eighth month; EmployeeTest finds the
        // same 574.00 for that month.
        assertEquals(574f, points.getEntryForIndex(7).y)
        // Switching to earnings keeps the picked year and swaps in that year's earnings total.
        host.step("tap tv_earnings")
        assertEquals("累计:76.00", text(host, R.id.tv_total))
    }

    @Test
    fun recordsAndRankingsOpenOnTheirTabs() {
        val host = AppHost().login().step("launch DataHomeActivity").step("tap tv_history")
        // Only the first two record rows are checked, by buyer name.
        assertEquals(listOf("王阿姨", "明明爸爸"), column(host, R.id.tv_userName).take(2))

        host.step("back").step("tap tv_rankMore")
        assertEquals(listOf("蓝盒婴儿奶粉 2段 800g", "蓝盒婴儿奶粉 1段 800g"), column(host, R.id.tv_name))
        host.step("back").step("tap tv_buyRankMore")
        // The buyer ranking lists all four buyers in rank order.
        assertEquals(listOf("明明爸爸", "王阿姨", "小红妈妈", "陈先生"), column(host, R.id.tv_name))
    }

    @Test
    fun moreDataCountsTodayAndThisMonth() {
        val host = AppHost().login()
        // A sale made today: a copy of seed order 5008 (王阿姨, one 1段 at 198.00).
        val order = AppHost.server.table("orders").first { it.str("order_id") == "5008" }.deepCopy()
        order.addProperty("order_id", "5999")
        order.addProperty("created_at", AppHost.server.now())
        AppHost.server.insert("orders", order)

        // The data extra is shown as given in tv_total, and tv_today shows 1.
        host.step("launch MoreDataActivity data=128.00")
        assertEquals(listOf("¥128.00", "1"), listOf(text(host, R.id.tv_total), text(host, R.id.tv_today)))
        // Both cards asked twice as they opened; no loading dialog is left over them.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // The radio buttons switch the today card's figure; rb_1_2 shows 198.00, the amount of the
        // inserted copy.
        host.step("tap rb_1_2")
        assertEquals("198.00", text(host, R.id.tv_today))
        host.step("tap rb_1_4")
        assertEquals("12.00", text(host, R.id.tv_today))
        host.step("tap rb_2_3")
        // At least 1 because the month holds the inserted order, and seed orders may add more.
        assertTrue(text(host, R.id.tv_month).toInt() >= 1)
    }
}
