/*
 * Exercises the store manager's employee pages: the staff list with its enable switches, creating
 * an employee, one employee's figures with mark-up and disabling, per-goods mark-up pricing, and
 * sales data by month. The manager activity holds two fragments whose lists share the recyclerView
 * id, so rows() and the data checks reach a list through its fragment's view rather than through
 * the activity. Refusals are read from the latest toast or from the screen staying unchanged.
 */
package com.selsaza.bluebox.ui.employee

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.ui.login.LoginActivity
import com.selsaza.bluebox.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Seed staff of store 10001, newest first: 赵店员 (disabled), 王导购, 李店员. */
@RunWith(RobolectricTestRunner::class)
class EmployeeTest {

    /**
     * Logs in with the default account and opens the employee manager from the mine tab.
     */
    private fun manager(): AppHost = AppHost().login().step("tap tab_mine").step("tap layout_yggl")

    /** The rows' names and switch states of the employee list. */
    private fun rows(host: AppHost): Map<String, Boolean> {
        // associate keys rows by name, so two rows with the same name would keep only the last
        // one's switch state.
        val list = page<EmployeeListFragment>(host).findViewById<ViewGroup>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associate { it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<Switch>(R.id.switchEnable).isChecked }
    }

    /** The view of the manager's page [T] (both pages' lists have the same id). */
    private inline fun <reified T> page(host: AppHost): View =
        (host.activity as EmployeeManagerActivity).supportFragmentManager.fragments.first { it is T }.view!!

    private fun text(host: AppHost, id: Int): String = host.activity!!.findViewById<TextView>(id).text.toString()

    /** The texts of view [id] in the rows of the list in [root] (the screen by default). */
    private fun column(host: AppHost, id: Int, root: View = host.activity!!.window.decorView): List<String> {
        // root defaults to the decor view, where findViewById returns the first recyclerView;
        // passing a fragment's view picks that page's list.
        val group = root.findViewById<ViewGroup>(R.id.recyclerView)
        // A row without view id throws, since text is read from the lookup's result directly.
        return (0 until group.childCount).map { group.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    @Test
    fun listShowsTheStaffAndTheSwitchEnablesOneWhoCanThenLogIn() {
        val host = manager()
        assertEquals(mapOf("赵店员" to false, "王导购" to true, "李店员" to true), rows(host))

        // Tapping the row's switch area enables the disabled account; reopening the page shows
        // that the change was stored, not just toggled on screen.
        host.step("tap layout_switch")
        assertEquals(true, rows(host)["赵店员"])
        host.step("back").step("tap layout_yggl")
        assertEquals(true, rows(host)["赵店员"])

        // Another phone on the same stand-in: the login screen again.
        host.step("launch LoginActivity").step("tap 员工登录").step("type edit_store 10001")
            .step("type edit_phone 13800000004").step("type edit_pwd staff789").step("tap tv_login")
        // Reaching MainActivity shows that the account enabled above can log in.
        assertTrue(host.activity is MainActivity)
    }

    @Test
    fun aDisabledEmployeeIsRefusedAtLogin() {
        // A login with a store number is a staff login; the still-disabled account stays on
        // LoginActivity with the refusal toast.
        val host = AppHost().login("13800000004", "staff789", store = "10001")
        assertTrue(host.activity is LoginActivity)
        assertEquals("该账号已停用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun createdEmployeeGetsTheMarkUpOnEveryGoodsAndJoinsTheList() {
        // Fills the create form with a mark-up of 2, submits and confirms the dialog.
        val host = manager().step("tap tv_titleBar_right").step("type edit_name 周店员").step("type edit_username 13800000009")
            .step("type edit_pwd abc123").step("type edit_min 2").step("tap tv_submit").step("dialog ok")
        assertEquals("员工创建成功", ShadowToast.getTextOfLatestToast())
        assertTrue(host.activity is EmployeeGoodsActivity)
        // Every goods row gets the new employee's mark-up, 2.00; three rows are on screen.
        assertEquals(listOf("2.00", "2.00", "2.00"), column(host, R.id.tv_add))
        // Worked: 198.00 base plus 2.00 gives the low end 200.00, against 203.00 with the 5.00
        // mark-up below; 258.00 is the retail top.
        assertEquals("¥200.00~258.00", column(host, R.id.tv_price)[0])

        // The title bar's right button returns to the manager, where the new employee's switch is
        // on.
        host.step("tap tv_titleBar_right")
        assertTrue(host.activity is EmployeeManagerActivity)
        assertEquals(true, rows(host)["周店员"])
    }

    @Test
    fun createIsRefusedWithoutAName_andForAnAccountTaken() {
        // The first submit has no name and is refused before any dialog; the account typed is
        // already taken, so the second submit gets the duplicate refusal.
        val host = manager().step("tap tv_titleBar_right").step("type edit_username 13800000003")
            .step("type edit_pwd abc123").step("type edit_min 0").step("tap tv_submit")
        assertEquals("员工名称不能为空", ShadowToast.getTextOfLatestToast())

        host.step("type edit_name 又一个王导购").step("tap tv_submit").step("dialog ok")
        assertEquals("该账号已存在", ShadowToast.getTextOfLatestToast())
        // After the refusal the form stays open.
        assertTrue(host.activity is EmployeeCreateActivity)
    }

    @Test
    fun infoShowsTheFigures_changesTheMarkUp_andDisables() {
        // Tapping a name in the list opens that employee's info page.
        val host = manager().step("tap 王导购")
        // Other parts' seed orders may add to the counts; the clients are this part's own.
        assertEquals(listOf("2", "1", "5.00"), listOf(R.id.tv_clientCount, R.id.tv_rank, R.id.tv_min).map { text(host, it) })
        assertTrue(text(host, R.id.tv_orderCount).toInt() >= 4)

        // The mark-up is changed through an input dialog and shown with two decimals.
        host.step("tap layout_min").step("type edit_message 8").step("tap tv_confirm")
        assertEquals("8.00", text(host, R.id.tv_min))

        host.step("tap layout_switch")
        // Disabling unchecks the info page's checkbox, and after back the list row's switch is off
        // too.
        assertFalse(host.activity!!.findViewById<Switch>(R.id.checkbox).isChecked)
        host.step("back")
        assertEquals(false, rows(host)["王导购"])
    }

    @Test
    fun perGoodsMarkUpRaisesTheLowestPriceUpToRetail_andSearches() {
        val host = manager().step("tap 王导购").step("tap tv_add")
        // 王导购's mark-up is 5.00; 清风纸尿裤 has one of its own (3.00). 2段 is sold 2 at least.
        val prices = column(host, R.id.tv_name).zip(column(host, R.id.tv_price)).toMap()
        // Worked: 198.00+5.00=203.00 for 1段; 2段 is sold 2 at least, so 2×(188.00+5.00)=386.00 up
        // to 2×248.00=496.00; the diaper's own 3.00 replaces 5.00, giving 92.00.
        assertEquals(listOf("¥203.00~258.00", "¥386.00~496.00", "¥92.00~119.00"),
            listOf("蓝盒婴儿奶粉 1段 800g", "蓝盒婴儿奶粉 2段 800g", "清风纸尿裤 L 52片").map { prices[it] })

        // A per-goods mark-up of 6 raises 1段 to 198.00+6.00=204.00.
        host.step("tap tv_add").step("type edit_message 6").step("tap tv_confirm")
        assertEquals("¥204.00~258.00", column(host, R.id.tv_price)[0])
        // A mark-up of 100 would give 298.00, but the low end stops at the 258.00 retail price,
        // while the mark-up column still shows 100.00.
        host.step("tap tv_add").step("type edit_message 100").step("tap tv_confirm")
        assertEquals(listOf("¥258.00~258.00", "100.00"), listOf(column(host, R.id.tv_price)[0], column(host, R.id.tv_add)[0]))

        // The search applies on tapping tv_search; every found row must contain the keyword.
        host.step("type edit_search 纸尿裤").step("tap tv_search")
        val found = column(host, R.id.tv_name)
        assertTrue(found.toString(), "清风纸尿裤 L 52片" in found && found.all { "纸尿裤" in it })
    }

    @Test
    fun markUpMustBeANumberOfAtLeastZero() {
        // Non-numeric input and a negative number get different toasts; the dialog stays open and
        // the mark-up keeps 5.00.
        val host = manager().step("tap 王导购").step("tap layout_min").step("type edit_message abc").step("tap tv_confirm")
        assertEquals("输入正确的数字", ShadowToast.getTextOfLatestToast())
        host.step("type edit_message -1").step("tap tv_confirm")
        assertEquals("请输入正数", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("5.00", text(host, R.id.tv_min))
    }

    @Test
    fun salesDataByYearAndMonth() {
        val host = manager().step("tap 员工数据")
        val data = page<EmployeeDataFragment>(host)
        // The data page's list is read through its own fragment view; only the first two rows are
        // checked.
        assertEquals(listOf("王导购", "赵店员"), column(host, R.id.tv_name, data).take(2))

        host.step("tap tv_date")
        // The date dialog's pickers come in view order: year first, then month.
        val (years, months) = pickers(ShadowDialog.getLatestDialog().window!!.decorView)
        // The year picker shows displayed values, so the year's index is looked up; the month
        // picker's value is the month number itself, 8 showing as 8月.
        years.value = years.displayedValues.indexOf("2025")
        months.value = 8
        host.step("dialog ok")
        assertEquals("2025年-8月", text(host, R.id.tv_date))
        // For that month the top row shows one order, three pieces and 574.00.
        assertEquals(listOf("王导购", "1", "3", "574.00"),
            listOf(R.id.tv_name, R.id.tv_orderCount, R.id.tv_count, R.id.tv_price).map { column(host, it, data)[0] })
    }

    /**
     * Depth-first collection of each NumberPicker in child order; it does not look inside a
     * NumberPicker.
     */
    private fun pickers(view: View): List<NumberPicker> = when (view) {
        is NumberPicker -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { pickers(view.getChildAt(it)) }
        else -> emptyList()
    }
}
