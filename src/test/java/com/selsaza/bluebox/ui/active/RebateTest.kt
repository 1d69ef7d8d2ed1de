/*
 * Walks a logged-in store's rebate screens through AppHost steps and checks the text each screen
 * shows. store() opens the mine tab, from which tests tap into the rebate centre or the
 * my-activities list; other tests launch the detail or goods activity directly by its EXTRA-ID
 * extra. assertShows reads the screen dump after each step, so each check follows the step that
 * produced it, and toasts confirm joins and refusals.
 */
package com.selsaza.bluebox.ui.active

import android.widget.ProgressBar
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RebateTest {

    /**
     * Each call builds a new AppHost, logs in and opens the mine tab.
     */
    private fun store() = AppHost().login().step("tap tab_mine")

    /**
     * Each text must be a substring of the screen dump, which is written as "viewId: text" for
     * labelled views; the dump doubles as the failure message, so a miss shows what was on screen.
     */
    private fun assertShows(host: AppHost, vararg texts: String) = texts.forEach { assertTrue(host.screen(), host.screen().contains(it)) }

    @Test
    fun rebateCentreShowsTheSettledTotalAndOpensTheSettledActivity() {
        val host = store().step("tap layout_flzx")
        assertTrue(host.activity is RebateCenterActivity)
        // 总明细: the one checkout; 待返利: 12 pieces reach the 10-piece level of 奶粉季度进货返利; 已返利: the paid one.
        assertShows(host, "tv_total: ¥300.00", "tv_no: JS2026070100001", "tv_price: +300.00", "tv_price: 100.00元/400.00元",
            "tv_price: 300.00元/300.00元")
        // Turned, each tab the fragment manager restores keeps its own list.
        assertShows(host.step("rotate"), "tv_price: 100.00元/400.00元", "tv_price: 300.00元/300.00元")

        // A checkout row opens its activity (S21: by the activity's id, not the join's).
        host.step("tap JS2026070100001")
        assertTrue(host.activity is ActiveDetailActivity)
        assertShows(host, "tv_name: 年中冲量返利", "tv_confirm: 返利达成：300.00元", "满15件返300元")
        // The bar reaches the goal of 300, past its first max of 100.
        assertEquals(300, host.activity!!.findViewById<ProgressBar>(R.id.progressBar).progress)
    }

    @Test
    fun joiningFromMyActivitiesMovesTheActivityToRunningWithItsProgress() {
        val host = store().step("tap layout_wdhd")
        assertShows(host, "tv_type: 湿巾按件返利", "tv_confirm: 立即参与")

        // Joining needs the confirm dialog accepted; after success the item leaves this not-joined
        // list and appears under the running tab.
        host.step("tap 立即参与").step("dialog ok")
        assertEquals("参加成功", ShadowToast.getTextOfLatestToast())
        assertFalse(host.screen(), host.screen().contains("湿巾按件返利"))

        // The store's 30 packs of 清风婴儿湿巾 in December reach the 20-piece level: 2 元 a piece.
        host.step("tap 进行中")
        // Worked: 30 pieces at 2 元 give 60.00; the goal 150.00 matches the detail's top level of
        // 50 pieces at 3 元.
        assertShows(host, "tv_type: 湿巾按件返利", "tv_price: 60.00元/150.00元")
        assertShows(host.step("rotate"), "tv_price: 60.00元/150.00元")
    }

    @Test
    fun activityDetailShowsItsGoodsAndJoinsWhenNotJoined() {
        val host = store().step("tap layout_wdhd").step("tap 湿巾按件返利")
        assertTrue(host.activity is ActiveDetailActivity)
        // The detail page's button reads 立即参加, while the list's reads 立即参与.
        assertShows(host, "tv_name: 湿巾按件返利", "tv_confirm: 立即参加", "满50件每件返3元", "清风婴儿湿巾 80抽")

        host.step("tap 立即参加")
        assertEquals("参加成功", ShadowToast.getTextOfLatestToast())
        // A successful join from the detail page moves on to ActiveJoinedActivity.
        assertTrue(host.activity is ActiveJoinedActivity)
        host.step("tap 进行中")
        assertShows(host, "tv_type: 湿巾按件返利")
    }

    @Test
    fun activityGoodsListShowsTheGoodsOfTheActivity() {
        // Launching with EXTRA-ID skips navigation; only that activity's goods are listed, so
        // another brand's goods are absent.
        val host = AppHost().login().step("launch ActiveGoodsActivity EXTRA-ID=4001")
        assertShows(host, "蓝盒婴儿奶粉 1段 800g", "蓝盒婴儿奶粉 2段 800g")
        assertFalse(host.screen().contains("清风纸尿裤"))
    }

    @Test
    fun finishedActivitiesShowWhetherTheirGoalWasReached() {
        val host = store().step("tap layout_wdhd").step("tap 已完成")
        // 0.00元/80.00元 is a finished activity whose goal was not reached; the check below shows
        // that the finished list leaves out at least one seed activity.
        assertShows(host, "tv_type: 年中冲量返利", "tv_type: 春季新品返利", "tv_price: 0.00元/80.00元")
        assertFalse(host.screen().contains("秋季尝鲜返利"))
    }

    @Test
    fun joiningIsRefusedTwiceAndAfterTheEnd() {
        // Two detail screens for the same id are stacked, so the back step below still leaves a
        // detail screen under the next launch.
        val host = AppHost().login().step("launch ActiveDetailActivity EXTRA-ID=4002").step("launch ActiveDetailActivity EXTRA-ID=4002")
        host.step("tap 立即参加")
        assertEquals("参加成功", ShadowToast.getTextOfLatestToast())
        host.step("tap 立即参加")
        // A second join of the same activity is refused with a toast, and the screen stays on the
        // detail.
        assertEquals("您已参加该活动", ShadowToast.getTextOfLatestToast())
        assertTrue(host.activity is ActiveDetailActivity)

        // Joining after the activity's end is refused with its own toast.
        host.step("back").step("launch ActiveDetailActivity EXTRA-ID=4005").step("tap 立即参加")
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unknownActivityShowsTheRefusal() {
        val host = AppHost().login().step("launch ActiveDetailActivity EXTRA-ID=4999")
        // An unknown id puts the refusal text on the screen itself.
        assertShows(host, "活动不存在")
    }
}
