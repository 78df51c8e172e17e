/*
 * Tests settings parsing and crash report sending through MultiTypeAdapter. The reporter works on
 * a temporary folder holding two reports; its sender records each file's text and returns true, as
 * ArrayList.add does, and its executor only queues runnables in ran, so the test decides when
 * sending happens.
 */
package app.bridge

import analytics.SettingsParser
import common.ValueHolder
import crash.CrashReporter
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.Settings
import java.io.File
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val adapter = MultiTypeAdapter(0, SettingsParser(24))

    @Test
    fun parseSettingsReadsVersionThreeElseDefaults() {
        val before = System.currentTimeMillis()
        val parsed = adapter.parseSettings(JSONObject("""{"settings_version":3,"cache_duration":7200}"""))
        assertEquals(3, parsed.settingsVersion)
        assertEquals(7200, parsed.cacheDuration)
        // Version 3 takes cache_duration 7200, so expiry is 7,200,000 ms past a time taken around
        // the call.
        assertTrue(parsed.expiresAtMillis in before + 7_200_000..System.currentTimeMillis() + 7_200_000)

        val defaults = adapter.parseSettings(JSONObject("""{"settings_version":2,"cache_duration":7200}"""))
        // Any other version ignores cache_duration and falls back to 3600.
        assertEquals(3600, defaults.cacheDuration)
        assertTrue(defaults.expiresAtMillis <= System.currentTimeMillis() + 3_600_000)

        // No settings_version makes getInt throw JSONException.
        assertThrows(JSONException::class.java) { adapter.parseSettings(JSONObject("{}")) }
    }

    private val sent = ArrayList<String>()
    private val ran = ArrayList<Runnable>()

    private fun reporter(): CrashReporter {
        folder.newFile("report-1").writeText("one")
        folder.newFile("report-2").writeText("two")
        return CrashReporter(folder.root, { sent.add(it.readText()) }, Executor { ran.add(it) })
    }

    @Test
    fun settingsSendCachedReportsOnBackgroundWorker() {
        val reporter = reporter()
        // The adapter is given the reporter through ValueHolder's second slot.
        val task = MultiTypeAdapter(0, ValueHolder(0).apply { second = reporter })
            .onSettingsLoaded(Settings(3, 3600, 0L))
        assertTrue(task.isComplete)
        // The task completes at once; nothing is sent until the queued runnables run.
        assertTrue(sent.isEmpty())
        ran.forEach { it.run() }
        assertEquals(listOf("one", "two"), sent)
        // Both reports went out in sorted name order, and each was deleted once sent.
        assertEquals(0, folder.root.list()!!.size)
        assertTrue(reporter.unsentReportsAvailable.task.isComplete)
        // unsentReportsAvailable is already complete, so trySetResult returns false.
        assertFalse(reporter.unsentReportsAvailable.trySetResult(null))
    }

    @Test
    fun nullSettingsSendNothing() {
        val reporter = reporter()
        val task = MultiTypeAdapter(0, ValueHolder(0).apply { second = reporter }).onSettingsLoaded(null)
        assertTrue(task.isComplete)
        // Null settings complete the task but queue and send nothing, leaving both files and the
        // source untouched.
        assertTrue(ran.isEmpty() && sent.isEmpty())
        assertEquals(listOf("report-1", "report-2"), folder.root.list()!!.sorted())
        assertFalse(reporter.unsentReportsAvailable.task.isComplete)
    }
}
