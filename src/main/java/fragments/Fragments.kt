/*
 * Keeps fragment state for a host: a deque of launched request records, a store mapping who to
 * fragment, where a later fragment with the same who replaces the earlier, and a FIFO of pending
 * actions.
 */
package fragments

import activityresult.ActivityResultHost
import android.content.Intent
import java.util.ArrayDeque

class FragmentCoordinator : ActivityResultHost {
    val launchedFragments = ArrayDeque<LaunchedFragmentInfo>()
    val fragmentStore = FragmentStore()
    private val pendingActions = ArrayDeque<Runnable>()

    fun enqueueAction(action: Runnable) {
        pendingActions.add(action)
    }

    /** Runs the queued actions in order, each once. */
    fun execPendingActions() {
        // Each action is removed before it runs, so a repeat call skips it, and actions enqueued
        // while running also run in this call.
        while (true) {
            (pendingActions.pollFirst() ?: return).run()
        }
    }
}

class FragmentHostController(val coordinator: FragmentCoordinator)

class LaunchedFragmentInfo(val who: String, val requestCode: Int)

class FragmentStore {
    private val fragments = HashMap<String, Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments[fragment.who] = fragment
    }

    fun findFragmentByWho(who: String): Fragment? = fragments[who]
}

open class Fragment(val who: String) {
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
