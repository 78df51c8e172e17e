package app.bridge

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipDescription
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.fonts.FontStyle
import android.net.Uri
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.NetworkOnMainThreadException
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.inputmethod.InputContentInfo

import androidx.datastore.preferences.protobuf.AbstractMessageLite
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.datastore.preferences.protobuf.Schema
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.work.impl.WorkDatabase

import activityresult.ActivityResultHost
import activityresult.ActivityResultValue
import activityresult.ResultCallback

import analytics.DefaultSettingsParser
import analytics.MeasurementHost
import analytics.SessionManager
import analytics.SettingsParser

import apiclient.ApiClient
import apiclient.BaseApiClient
import apiclient.ParcelableRequest

import callbacks.LayoutInfoCallback

import clock.TimeSource

import com.google.android.gms.internal.measurement.AbstractMessageLite as MeasurementAbstractMessageLite
import com.google.android.gms.internal.measurement.ByteString as MeasurementByteString
import com.google.android.gms.internal.measurement.CodedOutputStream as MeasurementCodedOutputStream
import com.google.android.gms.internal.measurement.ListenerWrapper
import com.google.android.gms.internal.measurement.MeasurementSdk
import com.google.android.gms.internal.measurement.MessageLite
import com.google.android.gms.internal.measurement.RegisterListenerTask
import com.google.android.gms.internal.measurement.Schema as MeasurementSchema
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.google.protobuf.WireFormat

import common.ConfigBuilder
import common.ProviderStyleExtractor
import common.ValueHolder

import compat.Api29Impl
import compat.Api30Impl
import compat.LegacyImpl

import connector.EventConnectorImpl

import crash.CrashReporter

import di.InstanceSupplier

import eventlog.AppEventLogger

import events.ProgressCallbacks

import fileutil.FontFiles

import fontprovider.FontFileInfo

import fontres.FontFamilyEntry
import fontres.FontFileEntry

import fragments.FragmentCoordinator
import fragments.FragmentHostController

import inject.ValueProvider

import inputcontent.ContentInfoImpl

import ipc.BaseProxy

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.Collections
import java.util.EnumSet
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.ClassReference

import listeners.MeasurementEventListener

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONException
import org.json.JSONObject

import profile.InstallResultListener

import reflection.BoundaryProxies

import remote.RemoteRequest

import remotesvc.ServiceClient
import remotesvc.ServiceProxy

import scheduling.ScheduleFlag
import scheduling.SchedulerSettings

import settings.Settings
import settings.SettingsTransform

import support.TaskHelpers

import tasks.ContinuationStep
import tasks.PendingTask
import tasks.TaskResultSource

import transport.EventPriority

import typeface.FontStyleExtractor
import typeface.TypefaceLoader

import validation.Checks

import webview.ProviderFactory

import window.ConsumerHandler
import window.ListenerSubscription

open class MultiTypeAdapter : ProviderFactory, ContentInfoImpl, ResultCallback, InstallResultListener,
    ProgressCallbacks, InstanceSupplier, RemoteRequest, AppEventLogger, ContinuationStep,
    ObjectConstructor<Any> {
    val target: Any?

    // Selects which of the merged roles this instance serves and so how [target] is read.
    val kind: Int

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(host: ActivityResultHost) : this(3, host)
    constructor(host: MeasurementHost) : this(22, host) {
        Checks.requireNonNull(host)
    }

    /**
     * The output's wrapper points back to this adapter, so nested messages written via
     * output.wrapper come through the same adapter.
     */
    constructor(output: MeasurementCodedOutputStream?) : this(20, output) {
        if (output == null) {
            throw NullPointerException("output")
        }
        output.wrapper = this
    }

    constructor(db: WorkDatabase) : this(16, db)
    constructor(classLoader: ClassLoader) : this(15, classLoader)

    // Kind 6 picks an implementation by API level, kind 17 keeps no target.
    constructor(kind: Int) : this(kind, when (kind) {
        6 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Impl()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Api29Impl()
        } else LegacyImpl()
        17 -> null
        else -> ConcurrentHashMap<Any, Any>()
    })

    constructor(output: CodedOutputStream?) : this(8, output) {
        if (output == null) {
            throw NullPointerException("output")
        }
        output.wrapper = this
    }

    /**
     * Anything that is not an InputContentInfo fails here with ClassCastException.
     */
    constructor(contentInfo: Any) : this(7, contentInfo as InputContentInfo)
    /**
     * order() switches the passed buffer itself to big-endian and returns it, so the caller's
     * buffer changes too.
     */
    constructor(buffer: ByteBuffer) : this(
        10,
        buffer.order(ByteOrder.BIG_ENDIAN)
    )

    /**
     * The duplicate check and the insert happen under the lock on sdk.listeners, so a listener is
     * stored at most once. A repeat call only logs and returns.
     */
    fun addEventListener(listener: MeasurementEventListener) {
        val sdk = target as MeasurementSdk
        val wrapper: ListenerWrapper = synchronized(sdk.listeners) {
            for (index in 0 until sdk.listeners.size) {
                if (listener == (sdk.listeners[index] as Pair<*, *>).first) {
                    Log.w(sdk.tag, "OnEventListener already registered.")
                    return
                }
            }
            val created = ListenerWrapper(listener)
            sdk.listeners.add(Pair(listener, created))
            created
        }
        // Direct registration runs outside the lock. The listed exception types fall back to the
        // queued path below; any other exception propagates.
        if (sdk.service != null) {
            try {
                sdk.service.registerOnMeasurementEventListener(wrapper)
                return
            } catch (e: Exception) {
                if (e !is RemoteException && e !is BadParcelableException && e !is IllegalArgumentException &&
                    e !is IllegalStateException && e !is NetworkOnMainThreadException &&
                    e !is NullPointerException && e !is SecurityException && e !is UnsupportedOperationException
                ) {
                    throw e
                }
                Log.w(sdk.tag, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            }
        }
        // Also reached when sdk.service is null, so registration is always attempted by one path or
        // the other.
        sdk.execute(RegisterListenerTask(sdk, wrapper, 2))
    }

    /**
     * Moves the position relative to where it is. A result past the limit or below zero makes
     * ByteBuffer.position throw IllegalArgumentException.
     */
    fun skipBytes(count: Int) {
        val buffer = target as ByteBuffer
        buffer.position(buffer.position() + count)
    }

    @Throws(ClassNotFoundException::class)
    fun loadConsumerClass(): Class<*> {
        // Throws ClassNotFoundException when the loader has no java.util.function.Consumer.
        return (target as ClassLoader).loadClass("java.util.function.Consumer")
    }

    @Throws(IOException::class)
    fun writeBool(fieldNumber: Int, value: Boolean) = (target as CodedOutputStream).writeBool(fieldNumber, value)

    @Throws(IOException::class)
    fun writeBytes(fieldNumber: Int, value: ByteString) = (target as CodedOutputStream).writeBytes(fieldNumber, value)

    /**
     * Raw bits keep any NaN bit pattern as it is. The value goes out as a 64-bit fixed field.
     */
    @Throws(IOException::class)
    fun writeDouble(fieldNumber: Int, value: Double) =
        (target as CodedOutputStream).writeFixed64(fieldNumber, java.lang.Double.doubleToRawLongBits(value))

    @Throws(IOException::class)
    fun writeUInt32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeUInt32(fieldNumber, value)

    @Throws(IOException::class)
    fun writeFixed32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeFixed32(fieldNumber, value)

    @Throws(IOException::class)
    fun writeFixed64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeFixed64(fieldNumber, value)

    @Throws(IOException::class)
    fun writeFloat(fieldNumber: Int, value: Float) =
        (target as CodedOutputStream).writeFixed32(fieldNumber, java.lang.Float.floatToRawIntBits(value))

    /**
     * Group encoding has a start tag (wire type 3), then the fields, then an end tag (wire type 4)
     * with the same field number. The tags must bracket the body in this order.
     */
    @Throws(IOException::class)
    fun writeGroup(fieldNumber: Int, schema: Schema, message: Any) {
        val output = target as CodedOutputStream
        val value = message as AbstractMessageLite
        output.writeTag(fieldNumber, WireFormat.WIRETYPE_START_GROUP)
        schema.writeTo(value, output.wrapper)
        output.writeTag(fieldNumber, WireFormat.WIRETYPE_END_GROUP)
    }

    @Throws(IOException::class)
    fun writeEnum(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeUInt32(fieldNumber, value)

    @Throws(IOException::class)
    fun writeUInt64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeUInt64(fieldNumber, value)

    @Throws(IOException::class)
    fun writeMessage(fieldNumber: Int, schema: Schema, message: Any) =
        (target as CodedOutputStream).writeMessage(fieldNumber, message as AbstractMessageLite, schema)

    @Throws(IOException::class)
    fun writeSFixed32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeFixed32(fieldNumber, value)

    @Throws(IOException::class)
    fun writeSFixed64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeFixed64(fieldNumber, value)

    // ZigZag encoding maps signed values to unsigned ones.
    @Throws(IOException::class)
    fun writeSInt32(fieldNumber: Int, value: Int) =
        (target as CodedOutputStream).writeInt32(fieldNumber, value shr 31 xor (value shl 1))

    /**
     * ZigZag with arithmetic shift: 0 becomes 0, -1 becomes 1, 1 becomes 2, -2 becomes 3.
     */
    @Throws(IOException::class)
    fun writeSInt64(fieldNumber: Int, value: Long) =
        (target as CodedOutputStream).writeUInt64(fieldNumber, value shr 63 xor (value shl 1))

    @Throws(IOException::class)
    fun writeInt32(fieldNumber: Int, value: Int) = (target as CodedOutputStream).writeInt32(fieldNumber, value)

    @Throws(IOException::class)
    fun writeInt64(fieldNumber: Int, value: Long) = (target as CodedOutputStream).writeUInt64(fieldNumber, value)

    fun writeEndGroup(fieldNumber: Int) = (target as MeasurementCodedOutputStream).writeTag(fieldNumber, WireFormat.WIRETYPE_END_GROUP)

    fun writeDoubleLite(fieldNumber: Int, value: Double) =
        (target as MeasurementCodedOutputStream).writeFixed64(fieldNumber, java.lang.Double.doubleToRawLongBits(value))

    fun writeFloatLite(fieldNumber: Int, value: Float) =
        (target as MeasurementCodedOutputStream).writeFixed32(fieldNumber, java.lang.Float.floatToRawIntBits(value))

    fun writeInt32Lite(fieldNumber: Int, value: Int) =
        (target as MeasurementCodedOutputStream).writeInt32(fieldNumber, value)

    fun writeInt64Lite(fieldNumber: Int, value: Long) =
        (target as MeasurementCodedOutputStream).writeUInt64(fieldNumber, value)

    fun writeMessageLite(fieldNumber: Int, bytes: MeasurementByteString) {
        val output = target as MeasurementCodedOutputStream
        output.writeTag(fieldNumber, WireFormat.WIRETYPE_LENGTH_DELIMITED)
        output.writeBytesNoTag(bytes)
    }

    final override fun getSupportedFeatures(): Array<String> =
        (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures

    fun writeGroupLite(fieldNumber: Int, schema: MeasurementSchema, message: Any) {
        val output = target as MeasurementCodedOutputStream
        val value = message as MessageLite
        output.writeTag(fieldNumber, WireFormat.WIRETYPE_START_GROUP)
        schema.writeTo(value, output.wrapper)
        output.writeTag(fieldNumber, WireFormat.WIRETYPE_END_GROUP)
    }

    // Sends the request as a one-way binder transaction and completes the task right away.
    final override fun sendRequest(apiClient: ApiClient, resultSource: Any?) {
        val client: BaseApiClient = apiClient as ServiceClient
        val completion = resultSource as TaskResultSource
        val proxy: BaseProxy = client.getService() as ServiceProxy
        val request: Parcelable? = target as ParcelableRequest?
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.descriptor)
        // The 0/1 marker tells the reader whether a request follows, so a null request still
        // produces a readable parcel.
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            // FLAG_ONEWAY, hence no reply parcel. If transact throws, the parcel is still recycled
            // but the task is not completed.
            proxy.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
        completion.setResult(null)
    }

    /**
     * Varint field (wire type 0) whose value is a single byte, 1 or 0.
     */
    fun writeBoolLite(fieldNumber: Int, value: Boolean) {
        val output = target as MeasurementCodedOutputStream
        output.writeTag(fieldNumber, WireFormat.WIRETYPE_VARINT)
        output.writeRawByte((if (value) 1 else 0).toByte())
    }

    final override fun requestPermission2() {
        (target as InputContentInfo).requestPermission()
    }


    fun handleSessionTimeout(timestampMillis: Long, flag: Boolean) {
        val manager = target as SessionManager
        manager.checkOnWorkerThread()
        manager.verifyInitialized()
        // The timeout check reads the stored state before lastSessionTimestamp is overwritten with
        // timestampMillis just below.
        if (manager.getPreferences().isSessionTimedOut(timestampMillis)) {
            manager.getPreferences().startNewSession.set(true)
            manager.getSessionStore().reset()
        }
        manager.getPreferences().lastSessionTimestamp.set(timestampMillis)
        // The flag may remain set from an earlier call, such as a disabled service or a background
        // process, so a session can start here without a fresh timeout.
        if (manager.getPreferences().startNewSession.get()) {
            startSession(timestampMillis)
        }
    }

    final override fun logDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }


    fun startSessionIfForeground() {
        val manager = target as SessionManager
        manager.checkOnWorkerThread()
        val preferences = manager.getPreferences()
        if (preferences.isSessionTimedOut(System.currentTimeMillis())) {
            preferences.startNewSession.set(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            // When not in foreground the startNewSession flag stays set for a later
            // handleSessionTimeout.
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                manager.getLogger().verbose.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    final override fun getLinkUri2(): Uri? = (target as InputContentInfo).linkUri


    fun writeStartGroup(fieldNumber: Int) = (target as MeasurementCodedOutputStream).writeTag(fieldNumber, WireFormat.WIRETYPE_START_GROUP)
    /**
     * pollLast removes the newest launch entry even if its fragment is no longer found, so each
     * result consumes one entry.
     */
    final override fun onActivityResult(value: Any?) {
        val result = value as ActivityResultValue
        val launchInfo = (target as FragmentCoordinator).launchedFragments.pollLast()

        if (launchInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
        } else {
            val fragmentStore = (target as FragmentCoordinator).fragmentStore
            val who = launchInfo.who
            val fragment = fragmentStore.findFragmentByWho(who)
            if (fragment == null) {
                Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
            } else {
                fragment.onActivityResult(launchInfo.requestCode, result.resultCode, result.data)
            }
        }

    }

    fun writeFixed32Lite(fieldNumber: Int, value: Int) =
        (target as MeasurementCodedOutputStream).writeFixed32(fieldNumber, value)

    final override fun onInstallResult(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6–8 treat data as a Throwable; data of another non-null type fails the cast.
        // Unlisted codes such as 9 log an empty message.
        when (code) {
            6, 7, 8 -> {
                Log.e("ProfileInstaller", message, data as Throwable?)
            }
            else -> {
                Log.d("ProfileInstaller", message)
            }
        }
        (target as ProfileInstallReceiver).resultCode = code
    }

    fun writeFixed64Lite(fieldNumber: Int, value: Long) =
        (target as MeasurementCodedOutputStream).writeFixed64(fieldNumber, value)


    @Suppress("UNCHECKED_CAST")
    final override fun get(): Any {
        val clock = (target as ValueProvider).get() as TimeSource?
        val builder = ValueHolder(7)

        val defaultPriority = EventPriority.DEFAULT
        val defaultConfig = ConfigBuilder(12)
        defaultConfig.flags = Collections.emptySet()
        defaultConfig.delta = 30000L
        defaultConfig.maxAllowedDelay = 86400000L
        (builder.second as MutableMap<Any?, Any?>)[defaultPriority] = defaultConfig.build()

        val highestPriority = EventPriority.HIGHEST
        val highestConfig = ConfigBuilder(12)
        highestConfig.flags = Collections.emptySet()
        highestConfig.delta = 1000L
        highestConfig.maxAllowedDelay = 86400000L
        (builder.second as MutableMap<Any?, Any?>)[highestPriority] = highestConfig.build()

        val veryLowPriority = EventPriority.VERY_LOW
        val veryLowConfig = ConfigBuilder(12)
        veryLowConfig.flags = Collections.emptySet()
        veryLowConfig.delta = 86400000L
        veryLowConfig.maxAllowedDelay = 86400000L
        // VERY_LOW replaces its empty flag set with DEVICE_IDLE. The other priorities keep empty
        // flags.
        val idleFlags = arrayOf(ScheduleFlag.DEVICE_IDLE)
        veryLowConfig.flags = Collections.unmodifiableSet(HashSet<Any?>(Arrays.asList(*idleFlags)))
        (builder.second as MutableMap<Any?, Any?>)[veryLowPriority] = veryLowConfig.build()

        builder.first = clock
        if (clock == null) {
            throw NullPointerException("missing required property: clock")
        }
        // Each EventPriority value needs an entry above. A new enum value without one makes this
        // throw.
        if ((builder.second as Map<*, *>).keys.size < EventPriority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        val configs = builder.second as Map<Any?, Any?>
        // The collected map is handed out and the builder gets a fresh one, so later builder use
        // cannot alter the returned settings.
        builder.second = HashMap<Any?, Any?>()
        val savedClock = builder.first as TimeSource
        return SchedulerSettings(savedClock, configs)
    }

    final override fun getDescription(): ClipDescription = (target as InputContentInfo).description

    final override fun getStatics(): StaticsBoundaryInterface {
        return BoundaryProxies.castToSuppLibClass(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics) as StaticsBoundaryInterface
    }

    final override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return BoundaryProxies.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        ) as WebkitToCompatConverterBoundaryInterface
    }


    override fun onProgress(value: Int) {}

    /**
     * Length-delimited (wire type 2). The size from getSerializedSize(schema) is written before the
     * body, so it must match the bytes schema.writeTo then writes.
     */
    fun writeMessageWithSize(fieldNumber: Int, schema: MeasurementSchema, message: Any) {
        val output = target as MeasurementCodedOutputStream
        val value = message as MessageLite

        output.writeTag(fieldNumber, WireFormat.WIRETYPE_LENGTH_DELIMITED)
        output.writeUInt32NoTag((value as MeasurementAbstractMessageLite).getSerializedSize(schema))
        schema.writeTo(value, output.wrapper)

    }

    override fun onFailure(code: Int) {}
    fun startSession(timestampMillis: Long) {
        val manager = target as SessionManager
        manager.checkOnWorkerThread()
        // When disabled, nothing is recorded and startNewSession keeps its current value.
        if (!manager.service.isEnabled()) {
            return
        }
        manager.getPreferences().lastSessionTimestamp.set(timestampMillis)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val logger = manager.getLogger()
        logger.verbose.logValue("Session started, time", elapsedRealtime)
        // Session id is whole seconds, e.g. 12345678 ms gives 12345. The same value goes to the
        // user property, the preferences and the _s event.
        val sessionId = timestampMillis / 1000L
        manager.getEventRecorder().setUserProperty(
            "auto",
            "_sid",
            sessionId,
            timestampMillis)
        manager.getPreferences().sessionId.set(sessionId)
        manager.getPreferences().startNewSession.set(false)
        val bundle = Bundle()
        bundle.putLong("_sid", sessionId)
        manager.getEventRecorder().logEvent(
            timestampMillis,
            bundle,
            "auto",
            "_s")
        val rollouts = manager.getPreferences().featureFlagRollouts.get()
        // TextUtils.isEmpty covers null too, so _ssr is logged only when rollouts are present.
        if (!TextUtils.isEmpty(rollouts)) {
            val rolloutsBundle = Bundle()
            rolloutsBundle.putString("_ffr", rollouts)
            manager.getEventRecorder().logEvent(
                timestampMillis,
                rolloutsBundle,
                "auto",
                "_ssr")
        }

    }

    final override fun logAppEvent(bundle: Bundle) {
        (target as EventConnectorImpl).logEvent("clx", "_ae", bundle)
    }

    fun writeUInt32Lite(fieldNumber: Int, value: Int) =
        (target as MeasurementCodedOutputStream).writeInt32(fieldNumber, value)

    /**
     * Needs a parameterized type whose first argument is a Class. EnumSet<TimeUnit> yields an
     * empty set; a raw EnumSet or a wildcard argument throws JsonIOException.
     */
    final override fun construct(): Any {
        val type = target as Type
        if (type !is ParameterizedType) {
            throw JsonIOException("Invalid EnumSet type: " + type.toString())
        }
        val elementType = type.actualTypeArguments[0]
        if (elementType !is Class<*>) {
            throw JsonIOException("Invalid EnumSet type: " + type.toString())
        }
        // The type argument is erased; the set is created for elementType at runtime.
        @Suppress("UNCHECKED_CAST")
        return EnumSet.noneOf(elementType as Class<TimeUnit>)
    }

    fun writeDoubleField(fieldNumber: Int, value: Long) =
        (target as MeasurementCodedOutputStream).writeFixed64(fieldNumber, value)

    final override fun onSettingsLoaded(settings: Any?): PendingTask {
        val task: PendingTask
        // Both branches return an already completed task. Without settings, nothing is sent.
        if ((settings as Settings?) == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            task = TaskHelpers.forResult(null)
        } else {
            // Reports are prepared before sending, and unsentReportsAvailable is completed only
            // after sendReports is called.
            val reporter = (target as ValueHolder).second as CrashReporter
            CrashReporter.prepareReports(reporter)
            reporter.reportingCoordinator.sendReports(reporter.backgroundWorker.executor, null)
            reporter.unsentReportsAvailable.trySetResult(null)
            task = TaskHelpers.forResult(null)
        }
        return task

    }

    fun writeSFixed32Lite(fieldNumber: Int, value: Int) =
        (target as MeasurementCodedOutputStream).writeFixed32(fieldNumber, value)

    override fun onFloatChanged(id: Int, value: Float) {}

    /**
     * Same ZigZag mapping as writeSInt64, so small negative numbers stay small.
     */
    fun writeSInt64Lite(fieldNumber: Int, value: Long) =
        (target as MeasurementCodedOutputStream).writeUInt64(fieldNumber, value shr 63 xor (value shl 1))

    final override fun getInputContent(): Any = target as InputContentInfo

    /**
     * Same ZigZag mapping as writeSInt32, written through the lite output.
     */
    fun writeSInt32Lite(fieldNumber: Int, value: Int) =
        (target as MeasurementCodedOutputStream).writeUInt32(fieldNumber, value shr 31 xor (value shl 1))

    final override fun getContentUri(): Uri =
        (target as InputContentInfo).contentUri


    fun writeFixed64Field(fieldNumber: Int, value: Long) =
        (target as MeasurementCodedOutputStream).writeFixed64(fieldNumber, value)

    fun writeSFixed32Field(fieldNumber: Int, value: Int) =
        (target as MeasurementCodedOutputStream).writeFixed32(fieldNumber, value)

    open fun createFromFontInfo(
        context: Context,
        family: FontFamilyEntry,
        resources: Resources,
        style: Int
    ): Typeface? {
        // An empty entry list makes selectClosestFont return null, so no typeface is created.
        val extractor = ResourceStyleExtractor(5, this)
        val fontFamilyFilesResourceEntry =
            selectClosestFont(family.entries, style, extractor) as FontFileEntry?
                ?: return null
        val resourceId = fontFamilyFilesResourceEntry.resourceId
        val fileName = fontFamilyFilesResourceEntry.fileName
        val typeface: Typeface? =
            TypefaceLoader.impl.createFromResourceFile(
                context,
                resources,
                resourceId,
                fileName,
                style
            )
        if (typeface != null) {
            // Cached under a key built with 0 and the requested style.
            val key = TypefaceLoader.createResourceUid(resources, resourceId, fileName, 0, style)
            TypefaceLoader.cache.put(key, typeface)
        }
        val nativeInstance: Long
        if (typeface != null) {
            // The native handle is read reflectively. A missing or inaccessible field is logged
            // and treated as 0.
            nativeInstance = try {
                val declaredField = Typeface::class.java.getDeclaredField("native_instance")
                declaredField.isAccessible = true
                (declaredField.get(typeface) as Number).toLong()
            } catch (e: NoSuchFieldException) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e)
                0L
            } catch (e: IllegalAccessException) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e)
                0L
            }
        } else {
            nativeInstance = 0L
        }
        // Only a nonzero handle maps back to its family; a failed read leaves the map unchanged.
        if (nativeInstance != 0L) {
            @Suppress("UNCHECKED_CAST")
            (target as ConcurrentHashMap<Long, Any>).put(nativeInstance, family)
        }


        return typeface
    }

    fun getFragmentManager(): FragmentCoordinator {
        return (target as FragmentHostController).coordinator
    }

    fun executePendingTransactions() {
        (target as FragmentHostController).coordinator.execPendingActions()
    }

    @Throws(JSONException::class)
    fun parseSettings(obj: JSONObject): Settings {
        // getInt throws JSONException when the key is missing or not numeric. Only version 3 gets
        // SettingsParser; any other version falls back to defaults.
        val settingsVersion: Int = obj.getInt("settings_version")
        val transform: SettingsTransform
        when (settingsVersion) {
            3 -> {
                transform = SettingsParser(
                    24
                )
            }
            else -> {
                Log.e(
                    "FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version $settingsVersion. Using default settings values.",
                    null
                )
                transform =
                    DefaultSettingsParser(
                        23
                    )
            }
        }
        return transform.parse(target as SettingsParser, obj)
    }

    open fun createFromFontFiles(
        context: Context,
        fonts: Array<FontFileInfo>,
        style: Int
    ): Typeface? {
        var stream: InputStream? = null
        // Empty input returns null, so bestFont below is always non-null.
        if (fonts.size < 1) {
            return null
        }
        val bestFont =
            findBestFont(style, fonts)
        try {
            stream = context.contentResolver.openInputStream(bestFont!!.uri)
            return createFromInputStream(context, stream)
        } catch (e: IOException) {
            return null
        } finally {
            // The stream is closed whether loading succeeded, failed with IOException or returned
            // null.
            FontFiles.closeQuietly(stream)
        }
    }

    open fun createFromInputStream(
        context: Context,
        inputStream: InputStream?
    ): Typeface? {
        val file: File = FontFiles.getTempFile(context)
                ?: return null
        return try {
            if (!FontFiles.copyStreamToFile(
                    file,
                    inputStream
                )
            ) {
                return null
            }
            Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            null
        } finally {
            // The temp file is deleted on every path, including a failed copy. The returned
            // Typeface was created from it before deletion.
            file.delete()
        }
    }

    open fun createFromResourceFile(
        context: Context,
        resources: Resources,
        resourceId: Int,
        path: String,
        style: Int
    ): Typeface? {
        val file: File = FontFiles.getTempFile(context)
                ?: return null
        return try {
            if (!FontFiles.copyResourceToFile(
                    file,
                    resources,
                    resourceId
                )
            ) {
                return null
            }
            Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            null
        } finally {
            // Same cleanup as createFromInputStream: the temp file never outlives this call.
            file.delete()
        }
    }

    fun registerWindowLayoutListener(
        obj: Any, consumerClass: ClassReference, activity: Activity, callback: LayoutInfoCallback): ListenerSubscription {
        val addMethodName = "addWindowLayoutInfoListener"
        val removeMethodName = "removeWindowLayoutInfoListener"
        val args = arrayOfNulls<Any>(2)
        args[0] = activity
        val handler = ConsumerHandler(consumerClass, callback)
        // Consumer is loaded through the target class loader so the proxy implements the same
        // Consumer type that getMethod looks up below.
        val consumer = Proxy.newProxyInstance(target as ClassLoader, arrayOf<Class<*>>(loadConsumerClass()), handler)
        args[1] = consumer
        val addMethod: Method = obj::class.java.getMethod(addMethodName, Activity::class.java, loadConsumerClass())
        // args follow the add method's parameter order: activity, then consumer.
        addMethod.invoke(obj, *args)
        val removeMethod: Method = obj::class.java.getMethod(removeMethodName, loadConsumerClass())
        // The subscription keeps the exact consumer proxy so the same instance can be passed to
        // the remove method later.
        return ListenerSubscription(removeMethod, obj, consumer)
    }


    override fun toString(): String {
        return when (kind) {
            // Only kind 28 prints its URL; every other kind uses Object.toString.
            28 -> (target as URL).toString()
            else -> super.toString()
        }
    }

    open fun findBestFont(
        style: Int,
        fonts: Array<FontFileInfo>
    ): FontFileInfo? {
        return selectClosestFont(fonts, style, ProviderStyleExtractor(
                4, this)) as FontFileInfo?
    }
    /**
     * The mask undoes sign extension. With big-endian order, bytes FF FF FF FF read as Int -1 and
     * return 4294967295. Reads 4 bytes and advances the position.
     */
    fun readUnsignedInt() =
        (target as ByteBuffer).int.toLong() and 0xFFFFFFFFL

    companion object {
        @JvmStatic
        fun selectClosestFont(fonts: Array<out Any?>, style: Int, extractor: FontStyleExtractor): Any? {
            var selectedFont: Any? = null
            val targetWeight = (if ((style and Typeface.BOLD) == 0) FontStyle.FONT_WEIGHT_NORMAL else FontStyle.FONT_WEIGHT_BOLD)
            val isTargetItalic = (style and Typeface.ITALIC) != 0

            var minWeightDiff = Integer.MAX_VALUE
            for (font in fonts) {
                val currentWeightDiff = Math.abs(extractor.getWeight(font) - targetWeight) * 2 +
                        (if (extractor.isItalic(font) == isTargetItalic) 0 else 1)
                // Strict '>' keeps the first of equally scored fonts; a null selection only
                // happens on the first pass.
                if (selectedFont == null || minWeightDiff > currentWeightDiff) {
                    selectedFont = font
                    minWeightDiff = currentWeightDiff
                }
            }
            return selectedFont
        }
    }
}
