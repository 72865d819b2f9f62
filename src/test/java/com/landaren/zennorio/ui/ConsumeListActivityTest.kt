/*
 * Seeds the local server's free-time records through records() and opens the consumption list. It
 * then waits with await() until the adapter, empty view or retry button reaches the expected
 * state. Twelve records test paging: a first page of 10 rows, then a last page of 2. An empty
 * answer and a failed connection test the two error views. One test binds a single row view
 * directly through accept2.
 */
package com.landaren.zennorio.ui

import android.os.Looper
import android.view.View
import app.language.LocaleManager
import com.landaren.sora.widget.recyclerview.loadmorev2.ISoraLoadMoreAction
import com.landaren.zennorio.commonlib.utils.ApiUtils
import com.landaren.zennorio.interfaces.pay.http.entity.ConsumeItem
import java.net.ServerSocket
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_consume_list.mBtnRetry
import kotlinx.android.synthetic.main.activity_consume_list.mEmptyView
import kotlinx.android.synthetic.main.activity_consume_list.mRvConsumeList
import kotlinx.android.synthetic.main.activity_consume_list.mTvErrorMsg
import kotlinx.android.synthetic.main.view_item_consume.view.llGameTime
import loadmore.LoadMoreAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer

/** Consumption records: pages of the account's free-time costs from the wallet server (the stand-in). */
@RunWith(RobolectricTestRunner::class)
class ConsumeListActivityTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = LocalServer.start()
    }

    /** The account's free-time cost records on the server, newest first. */
    private fun records(vararg minutes: Int) =
        LocalServer.post("/stub/consume", "{\"kind\":\"FREE_TIME\",\"minutes\":[${minutes.joinToString(",")}]}")

    /**
     * Runs main-looper tasks before each check and sleeps 20 ms between tries; after 60 s it
     * throws with the given label, so the message names the wait that failed.
     */
    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun open() = Robolectric.buildActivity(ConsumeListActivity::class.java).setup().get()

    private val ConsumeListActivity.list get() = mRvConsumeList.adapter as LoadMoreAdapter<*>

    @Test
    fun firstPageFillsTheListAndLoadMoreStopsAfterTheLastPage() {
        // IntArray(12) { it + 1 } yields minutes 1 through 12.
        records(*IntArray(12) { it + 1 })
        val activity = open()
        await("first page") { activity.list.datas.size == 10 }
        assertEquals(View.GONE, activity.mEmptyView.visibility)
        assertEquals(ISoraLoadMoreAction.Status.READY, activity.list.getStatus())

        activity.list.loadMore()
        await("second page") { activity.list.datas.size == 12 }
        // The server marked page 2 the last: the footer says so and a further load-more asks for nothing.
        await("no more data") { activity.list.getStatus() == ISoraLoadMoreAction.Status.NO_MORE }
        // A listener added after NO_MORE records any status change; if the list is still empty
        // after another loadMore and a wait, no request was started.
        val statuses = mutableListOf<ISoraLoadMoreAction.Status>()
        activity.list.setStatusListener { statuses.add(it) }
        activity.list.loadMore()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(12, activity.list.datas.size)
        assertTrue("no request may start: $statuses", statuses.isEmpty())
    }

    @Test
    fun emptyAnswerShowsTheEmptyViewWithoutRetry() {
        records()
        val activity = open()
        await("empty view") { activity.mEmptyView.visibility == View.VISIBLE }
        assertEquals(LocaleManager.getText("status_empty_free_time_history"), activity.mTvErrorMsg.text.toString())
        assertEquals(View.GONE, activity.mBtnRetry.visibility)
        assertEquals(View.GONE, activity.mRvConsumeList.visibility)
    }

    @Test
    fun networkErrorWithNoRowsOffersRetryThatLoadsTheFirstPage() {
        records(5, 7, 9)
        val base = ApiUtils.baseUrl
        // A ServerSocket on port 0 gets a free port, and closing it at once leaves nothing
        // listening there, so requests to that address fail to connect.
        val deadPort = ServerSocket(0).use { it.localPort }
        ApiUtils.baseUrl = "http://127.0.0.1:$deadPort"
        val activity = try {
            open().also { a -> await("retry button") { a.mBtnRetry.visibility == View.VISIBLE } }
        } finally {
            // The base URL is restored in finally once the retry button is up, so the retry below
            // reaches the live server and loads the three rows.
            ApiUtils.baseUrl = base
        }
        assertEquals(LocaleManager.getText("status_bad_network"), activity.mTvErrorMsg.text.toString())
        assertEquals(View.GONE, activity.mRvConsumeList.visibility)

        activity.mBtnRetry.performClick()
        await("rows after retry") { activity.list.datas.size == 3 }
        assertEquals(View.VISIBLE, activity.mRvConsumeList.visibility)
        assertEquals(View.GONE, activity.mEmptyView.visibility)
    }

    @Test
    fun coinAddRowInAViewThatShowedADeductionHidesTheGameTimeRow() {
        val row = ConsumeListActivity.ConsumeItemView(open(), SimpleDateFormat("yyyy-MM-dd HH:mm"))
        // The row is tagged as a deduction view and bound with a deduction first, then rebound
        // with an add item; this checks that the game-time row shown for the first bind is hidden
        // for the add.
        row.tag = ConsumeListActivity.TYPE_MYB_DEDUCT
        row.accept2(ConsumeItem("hk4e_cn", ConsumeListActivity.OP_DEDUCT, 3, 30, "RecordSourceGame", 1_700_003_600, 1_700_001_800), 0)
        assertEquals(View.VISIBLE, row.llGameTime.visibility)
        row.accept2(ConsumeItem("hk4e_cn", ConsumeListActivity.OP_ADD, 60, 0, "RecordSourcePay", 1_700_007_200, 0), 1)
        assertEquals(View.GONE, row.llGameTime.visibility)
    }
}
