/*
 * Tests the smaller roles MultiTypeAdapter takes from its constructor arguments, under
 * Robolectric. Kind 0 does one of three things: it builds SchedulerSettings from a ValueProvider,
 * reports install results and diagnostics for a ProfileInstallReceiver, or constructs an EnumSet
 * for a Type. A ByteBuffer gives a big-endian reader, and other kinds pick a target and a
 * toString.
 */
package app.bridge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import clock.TimeSource
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import common.ConfigBuilder.Config
import compat.Api30Impl
import inject.ValueProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import scheduling.ScheduleFlag
import scheduling.SchedulerSettings
import transport.EventPriority
import java.io.IOException
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.EnumSet
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SmallRolesTest {
    /**
     * Wraps a fixed value in a ValueProvider, so the adapter's get() sees exactly it, null
     * included.
     */
    private fun provider(value: Any?) = MultiTypeAdapter(0, object : ValueProvider {
        override fun get() = value
    })

    @Test
    fun schedulerSettingsConfigureEveryPriority() {
        val clock = object : TimeSource {}
        val settings = provider(clock).get() as SchedulerSettings
        assertSame(clock, settings.clock)
        val day = 86_400_000L
        // Every priority has a day as its second value; only VERY_LOW also has a day as its first
        // value and carries DEVICE_IDLE.
        assertEquals(
            mapOf(
                EventPriority.DEFAULT to Config(30_000L, day, emptySet()),
                EventPriority.HIGHEST to Config(1_000L, day, emptySet()),
                EventPriority.VERY_LOW to Config(day, day, setOf(ScheduleFlag.DEVICE_IDLE))
            ),
            settings.configs
        )
        val error = assertThrows(NullPointerException::class.java) { provider(null).get() }
        assertEquals("missing required property: clock", error.message)
    }

    class Receiver : ProfileInstallReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reports code 7 with an IOException on every broadcast; the test then reads back both
            // the result code and the log.
            MultiTypeAdapter(0, this).onInstallResult(7, IOException("disk full"))
        }
    }

    @Test
    fun installResultBecomesBroadcastResultCode() {
        val context = RuntimeEnvironment.getApplication()
        context.registerReceiver(Receiver(), IntentFilter("install"), Context.RECEIVER_NOT_EXPORTED)
        var code = 0
        val last = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                code = resultCode
            }
        }
        // Ordered, so last runs after Receiver and sees the result code it set; idling the main
        // looper delivers the broadcast before the assert.
        context.sendOrderedBroadcast(Intent("install"), null, last, null, 0, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, code)
        MultiTypeAdapter(0, Receiver()).logDiagnostic()
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        // The ERROR entry is left by onInstallResult during the broadcast and the DEBUG one by
        // logDiagnostic, in that order.
        assertEquals(listOf(Log.ERROR, Log.DEBUG), logs.map { it.type })
        assertEquals("RESULT_IO_EXCEPTION", logs[0].msg)
        assertEquals("disk full", logs[0].throwable.message)
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs[1].msg)
    }

    @Test
    fun byteBufferReadsBigEndian() {
        // Set to little-endian so the next assert shows the adapter switching it.
        val buffer = ByteBuffer.wrap(byteArrayOf(-1, -1, -1, -1, 0, 0)).order(ByteOrder.LITTLE_ENDIAN)
        val adapter = MultiTypeAdapter(buffer)
        assertEquals(ByteOrder.BIG_ENDIAN, buffer.order())
        // Read big-endian and unsigned, 0xFFFFFFFF gives 4294967295 rather than Int -1, and the
        // position moves by 4.
        assertEquals(4294967295L, adapter.readUnsignedInt())
        assertEquals(4, buffer.position())
        adapter.skipBytes(2)
        assertEquals(6, buffer.position())
        // Only 6 bytes exist; ByteBuffer refuses position 7 with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { adapter.skipBytes(1) }
    }

    @Test
    fun enumSetConstructorNeedsClassArgument() {
        // The element class comes from the type argument; raw EnumSet and EnumSet<*> give none and
        // throw JsonIOException.
        val set = MultiTypeAdapter(0, TypeToken.getParameterized(EnumSet::class.java, TimeUnit::class.java).type).construct()
        assertEquals(EnumSet.noneOf(TimeUnit::class.java), set)
        assertThrows(JsonIOException::class.java) { MultiTypeAdapter(0, EnumSet::class.java).construct() }
        val wildcard = object : TypeToken<EnumSet<*>>() {}.type
        assertThrows(JsonIOException::class.java) { MultiTypeAdapter(0, wildcard).construct() }
    }

    @Test
    fun kindChoosesTargetAndToString() {
        val url = URL("https://example.com/a")
        // Kind 28 delegates toString to the URL; kind 27 keeps Object's class@hash form.
        assertEquals("https://example.com/a", MultiTypeAdapter(28, url).toString())
        assertTrue(MultiTypeAdapter(27, url).toString().startsWith("app.bridge.MultiTypeAdapter@"))
        assertTrue(MultiTypeAdapter(6).target is Api30Impl)
    }
}
