/*
 * Makes an already completed task holding the given value.
 */
package support

import tasks.PendingTask
import tasks.TaskResultSource

object TaskHelpers {
    fun forResult(value: Any?): PendingTask = TaskResultSource().apply { setResult(value) }.task
}
