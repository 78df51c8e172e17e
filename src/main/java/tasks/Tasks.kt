/*
 * TaskResultSource completes its PendingTask at most once, under its lock; result is written
 * before the volatile isComplete, so a reader that sees completion also sees the result. setResult
 * throws IllegalStateException on a second completion.
 */
package tasks

class PendingTask {
    @Volatile
    var isComplete = false
        internal set
    var result: Any? = null
        internal set
}

class TaskResultSource {
    val task = PendingTask()

    fun setResult(value: Any?) = check(trySetResult(value)) { "Task is already complete" }

    @Synchronized
    fun trySetResult(value: Any?): Boolean {
        if (task.isComplete) return false
        task.result = value
        task.isComplete = true
        return true
    }
}

interface ContinuationStep {
    fun onSettingsLoaded(settings: Any?): PendingTask
}
