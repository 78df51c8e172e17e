/*
 * Tests result delivery and pending actions through MultiTypeAdapter over a FragmentCoordinator.
 * Recording fragments append who, request code, result code and action to received, and ShadowLog
 * supplies the FragmentManager warnings.
 */
package app.bridge

import activityresult.ActivityResultValue
import android.app.Activity
import android.content.Intent
import fragments.Fragment
import fragments.FragmentCoordinator
import fragments.FragmentHostController
import fragments.LaunchedFragmentInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FragmentsTest {
    private val received = ArrayList<String>()

    private inner class Recording(who: String) : Fragment(who) {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            received.add("$who $requestCode $resultCode ${data?.action}")
        }
    }

    @Test
    fun resultsReachNewestLaunchedFragment() {
        val coordinator = FragmentCoordinator()
        coordinator.fragmentStore.addFragment(Recording("a"))
        coordinator.fragmentStore.addFragment(Recording("b"))
        coordinator.launchedFragments.add(LaunchedFragmentInfo("a", 1))
        coordinator.launchedFragments.add(LaunchedFragmentInfo("gone", 3))
        coordinator.launchedFragments.add(LaunchedFragmentInfo("b", 2))
        val adapter = MultiTypeAdapter(coordinator)
        // Entries are taken newest first: b gets the first result, gone has no stored fragment and
        // only warns, a gets the third, and the fourth finds the deque empty.
        repeat(4) { adapter.onActivityResult(ActivityResultValue(Activity.RESULT_OK, Intent("done"))) }
        // -1 is Activity.RESULT_OK.
        assertEquals(listOf("b 2 -1 done", "a 1 -1 done"), received)
        val warnings = ShadowLog.getLogsForTag("FragmentManager").map { it.msg }
        // The empty-deque warning names the adapter by its toString.
        assertEquals(listOf("Activity result delivered for unknown Fragment gone", "No Activities were started for result for $adapter"), warnings)
    }

    @Test
    fun hostControllerRunsPendingActionsOnce() {
        val coordinator = FragmentCoordinator()
        val adapter = MultiTypeAdapter(0, FragmentHostController(coordinator))
        // getFragmentManager returns the controller's coordinator.
        assertSame(coordinator, adapter.getFragmentManager())
        coordinator.enqueueAction { received.add("first") }
        coordinator.enqueueAction { received.add("second") }
        adapter.executePendingTransactions()
        // The queue is empty on the second call, so neither action runs twice.
        adapter.executePendingTransactions()
        assertEquals(listOf("first", "second"), received)
    }
}
