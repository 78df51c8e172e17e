/*
 * Sends cached crash report files in two steps. prepareReports lists the folder's plain files,
 * sorted by path, into gathered, or none when listFiles returns null; sendReports then takes that
 * list and queues one task per file on the executor it is given. Each task calls sender and
 * deletes the file only when sender returns true.
 */
package crash

import settings.Settings
import tasks.TaskResultSource
import java.io.File
import java.util.concurrent.Executor

/**
 * Crash reports are the files in [folder], cached from earlier runs. [sender] sends one report to
 * the crash server (the caller's part) and answers whether it was sent.
 */
class CrashReporter(val folder: File, private val sender: (File) -> Boolean, executor: Executor) {
    val backgroundWorker = BackgroundWorker(executor)
    val reportingCoordinator = ReportingCoordinator()
    val unsentReportsAvailable = TaskResultSource()
    private var gathered = emptyList<File>()

    class BackgroundWorker(val executor: Executor)

    inner class ReportingCoordinator {
        /** Sends each gathered report on [executor] and deletes it once sent. */
        @Suppress("UNUSED_PARAMETER")
        fun sendReports(executor: Executor, settings: Settings?) {
            val reports = gathered
            // Cleared before queuing, so a second send without a new prepareReports queues
            // nothing.
            gathered = emptyList()
            for (report in reports) {
                executor.execute {
                    if (sender(report)) report.delete()
                }
            }
        }
    }

    companion object {
        /** Gathers the cached reports for sending. */
        fun prepareReports(reporter: CrashReporter) {
            reporter.gathered = reporter.folder.listFiles()?.filter { it.isFile }?.sorted().orEmpty()
        }
    }
}
