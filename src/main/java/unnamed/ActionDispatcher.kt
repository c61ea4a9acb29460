/*
 * A Runnable that carries many small deferred tasks, picking one by the integer kind and casting
 * the two untyped payloads to the types that branch expects. Kind 0 runs the full VPN tunnel start
 * sequence on a CCVpnService, moving tunnelState from idle through STARTING to RUNNING and setting
 * up the optional diagnostic log file. Several kinds only hand a finished value to a Flutter
 * MethodChannel.Result or a callback. Others stop the native tun2socks worker, answer an isolated
 * ping request read from a pipe, or run Sentry setup and teardown steps. Whoever builds an
 * instance must pair kind with payloads of the matching types, or run() throws ClassCastException.
 */
package unnamed

import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.util.Log
import android.view.Choreographer
import android.view.View
import com.tarasovmobile.ccvpn.CCVpnService
import com.tarasovmobile.ccvpn.Tun2SocksProcessService
import hev.htproxy.TProxyService
import io.sentry.Breadcrumb
import io.sentry.ILogger
import io.sentry.IScopes
import io.sentry.ISentryExecutorService
import io.sentry.ISpan
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.ShutdownHookIntegration
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.FeedbackShakeIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.anr.AnrProfilingIntegration
import io.sentry.android.core.internal.util.SentryFrameMetricsCollector
import io.sentry.android.ndk.NdkScopeObserver
import io.sentry.android.replay.ReplayIntegration
import io.sentry.ndk.NativeScope
import io.sentry.protocol.User
import io.sentry.util.IntegrationUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import libXray.LibXray
import org.json.JSONObject

class ActionDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {

    /**
     * Fixes kind 15; the integration argument is only used to pick this overload and is not
     * stored.
     */
    constructor(integration: ActivityLifecycleIntegration, first: ISpan?, second: ISpan?) : this(15, first, second)

    /**
     * Every branch casts first and second on the spot, so a wrong pairing fails only when run()
     * executes, not at construction.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val cCVpnService = first as CCVpnService
                val request = second as VpnStartRequest

                val routingMode = request.routingMode
                val configJson = request.configJson
                val datDir = request.datDir
                val socksUsername = request.socksUsername
                val socksPassword = request.socksPassword
                val perAppMode = request.perAppMode
                val packages = request.packages
                val diagnosticLogging = request.diagnosticLogging
                val logsDir = request.logsDir

                // Checked before the tunnel state, so a service that is being torn down ignores
                // starts no matter what state the tunnel reports.
                if (cCVpnService.isDestroying.get()) {
                    Log.d("CCVpnService", "Start ignored: service is destroying")
                    return
                }

                val state = cCVpnService.tunnelState.get()
                // A start during STOPPING is refused and "stopping" is republished so listeners
                // learn why nothing happened.
                if (state == TunnelState.STOPPING) {
                    Log.w("CCVpnService", "Start rejected: stop is still in progress")
                    VpnStatus.publish("stopping")
                    return
                }

                // RUNNING and STARTING are ignored silently, so a repeated start request has no
                // effect.
                if (state == TunnelState.RUNNING || state == TunnelState.STARTING) {
                    Log.d("CCVpnService", "Start ignored: tunnel already running or starting")
                    return
                }

                Log.d(
                    "CCVpnService",
                    "Starting VPN tunnel with routing mode: $routingMode, perAppMode: $perAppMode, packages: ${packages.size}",
                )
                // STARTING is set before any slow work, so a second start arriving meanwhile hits
                // the check above and returns.
                cCVpnService.tunnelState.set(TunnelState.STARTING)
                VpnStatus.publish("connecting")

                // The request settings are copied onto the service, so they stay there after this
                // request object is gone.
                cCVpnService.routingMode = routingMode
                cCVpnService.perAppMode = perAppMode
                cCVpnService.packages = packages
                cCVpnService.xrayConfig = configJson
                cCVpnService.xrayDatDir = datDir
                cCVpnService.socks5Username = socksUsername
                cCVpnService.socks5Password = socksPassword
                cCVpnService.diagnosticLogging = diagnosticLogging
                cCVpnService.logsDir = logsDir

                val diagLog = cCVpnService.diagLog
                // The old writer is closed on both paths, so an earlier log file never stays open;
                // FileWriter with append false truncates vpn_service.log on every logged start.
                if (diagnosticLogging) {
                    diagLog.close()
                    if (!logsDir.isNullOrBlank()) {
                        // Holding diagLog.lock while output and enabled change makes the two
                        // fields change together for other code that takes the same lock.
                        synchronized(diagLog.lock) {
                            try {
                                val dir = File(logsDir)
                                if (!dir.exists() && !dir.mkdirs()) {
                                    Log.w("VpnServiceDiagLog", "Failed to create logs directory: $logsDir")
                                    // Leaves only the locked block; the start goes on without a
                                    // log file.
                                    return@synchronized
                                }
                                val logFile = File(dir, "vpn_service.log")
                                diagLog.output = BufferedWriter(FileWriter(logFile, false))
                                diagLog.enabled.set(true)
                                diagLog.writeLine("INFO", "=== VPN service logging initialized ===")
                            } catch (e: Exception) {
                                Log.e("VpnServiceDiagLog", "Failed to open vpn_service.log", e)
                                diagLog.output = null
                                diagLog.enabled.set(false)
                            }
                        }
                    }
                    // configBytes counts characters of the JSON string and is 0 when it is null;
                    // socksAuth records only whether a username exists, never the credentials.
                    cCVpnService.diagLog.log(
                        "INFO",
                        "startVpnTunnel routingMode=$routingMode perAppMode=$perAppMode" +
                            " packages=${packages.size} configBytes=${configJson?.length ?: 0}" +
                            " datDir=${datDir ?: ""} socksAuth=${!socksUsername.isNullOrEmpty()}",
                    )
                } else {
                    diagLog.close()
                }

                if (configJson != null) {
                    Log.d("CCVpnService", "Received XRay config JSON, length: ${configJson.length}")
                } else {
                    Log.w("CCVpnService", "No XRay config provided")
                    cCVpnService.diagLog.log("WARN", "No XRay config provided")
                }

                if (datDir != null) {
                    Log.d("CCVpnService", "XRay dat directory: $datDir")
                }

                try {
                    // On API 34 and later the foreground start goes through
                    // ForegroundServiceCompat; older versions call startForeground directly with
                    // notification id 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ForegroundServiceCompat.start(cCVpnService, cCVpnService.buildNotification())
                    } else {
                        cCVpnService.startForeground(1, cCVpnService.buildNotification())
                    }

                    cCVpnService.vpnInterface = cCVpnService.createBuilder().establish()
                    // A null interface counts as failure: failStart reports it and the method
                    // returns before RUNNING or isTunnelActive is set.
                    if (cCVpnService.vpnInterface == null) {
                        cCVpnService.failStart("Failed to establish VPN interface")
                        return
                    }

                    Log.d("CCVpnService", "VPN interface established successfully")
                    cCVpnService.diagLog.log("INFO", "VPN interface established")
                    // The flag and RUNNING are set before "connected" is published, so a listener
                    // that reacts by reading state sees the tunnel as running.
                    CCVpnService.isTunnelActive = true
                    cCVpnService.tunnelState.set(TunnelState.RUNNING)
                    cCVpnService.onInterfaceEstablished()
                    VpnStatus.registry.register(cCVpnService)
                    VpnStatus.publish("connected")
                    TunnelEvents.onConnected(cCVpnService)
                    cCVpnService.onConnected()
                    cCVpnService.lastError = null
                    cCVpnService.connectionMonitor.start()
                    cCVpnService.startBackgroundTasks()
                    cCVpnService.diagLog.log("INFO", "VPN tunnel start sequence completed")
                    cCVpnService.onStartCompleted()
                } catch (e: Exception) {
                    Log.e("CCVpnService", "Failed to start VPN tunnel", e)
                    cCVpnService.diagLog.log("ERROR", "Failed to start VPN tunnel: ${e.message}")
                    cCVpnService.handleStartFailure()
                }
            }
            1 -> {
                val request = first as AppListRequest

                // The nullable cast lets a null list reach the callback unchanged.
                val excludedApps = second as ArrayList<*>?

                request.callback.onAppsLoaded(excludedApps)
            }
            2 -> {
                val pending = first as PendingReply

                pending.result.success(second)
            }
            3 -> {
                val result = first as io.flutter.plugin.common.MethodChannel.Result
                val pingResult = second as HashMap<*, *>?

                result.success(pingResult)
            }
            4 -> {
                // A Ref.BooleanRef is passed so the value can be set after this task was built and
                // read only when it runs.
                val stopWasInitiated = first as Ref.BooleanRef

                val result = second as io.flutter.plugin.common.MethodChannel.Result

                val wasInitiated = stopWasInitiated.element

                Log.d("MainActivity", "VPN stop command finished, stopped=$wasInitiated, status=${CCVpnService.statusText}")
                result.success(stopWasInitiated.element)
            }
            5 -> {
                val result = first as io.flutter.plugin.common.MethodChannel.Result

                val configError = second as XrayStartException

                // Reports the exception message under the code "XRAY_START_ERROR" with no details
                // object.
                result.error("XRAY_START_ERROR", configError.message, null)
            }
            6 -> {
                val result = first as io.flutter.plugin.common.MethodChannel.Result
                val perAppPingResults = second as ArrayList<*>?

                result.success(perAppPingResults)
            }
            7 -> {
                val result = first as io.flutter.plugin.common.MethodChannel.Result
                val reply = second as String?

                result.success(reply)
            }
            8 -> {
                val setter = first as TypefaceCallback

                val typeface = second as Typeface?

                setter.onTypefaceLoaded(typeface)
            }
            9 -> {
                val service = first as Tun2SocksProcessService

                val messenger = second as Messenger?

                try {
                    // The native stop runs only when nativeRunning is set; check() throws
                    // IllegalStateException when TProxyStopService returns false, so the catch
                    // sends reply 4 and nativeRunning stays true.
                    if (service.nativeRunning) {
                        check(TProxyService.TProxyStopService()) { "HEV could not join its worker" }
                    }

                    // Reached only after a successful or skipped native stop, so reply 3 means the
                    // worker is not running.
                    service.nativeRunning = false
                    Tun2SocksProcessService.sendReply(messenger, 3)
                } catch (failure: Throwable) {
                    Log.e("Tun2SocksProcess", "Native stop failed", failure)

                    Tun2SocksProcessService.sendReply(messenger, 4)
                }
            }
            10 -> {
                val diagLog = first as VpnServiceDiagLog

                // The line is written as is, with no newline added and no flush; nothing happens
                // when output is null.
                val line = second as String?

                diagLog.output?.write(line)
            }
            11 -> {
                val input = first as ParcelFileDescriptor?

                val clientMessenger = second as Messenger?

                val data = Bundle()

                // Reads one JSON request from the pipe and answers it through the client's messenger
                var requestError: Exception? = null
                // Every failure in this block, from the missing pipe to the method check to the
                // LibXray call, is kept in requestError instead of being thrown.
                try {
                    // A null pipe becomes an IllegalArgumentException, which ends up as an error
                    // reply.
                    val pipe = input ?: throw IllegalArgumentException("Missing ping input")
                    // AutoCloseInputStream together with use closes the pipe once the text is
                    // read.
                    val request = ParcelFileDescriptor.AutoCloseInputStream(pipe)
                        .bufferedReader()
                        .use { it.readText() }
                    // optString returns "" for a missing key, so a request without "method" fails
                    // the check below like any other method.
                    val method = JSONObject(request).optString("method")

                    require(method == "pingBatch") {
                        "Only pingBatch is supported"
                    }

                    // The whole request text is passed to LibXray.invoke, not just the method
                    // name.
                    data.putString("response", LibXray.invoke(request))
                } catch (error: Exception) {
                    requestError = error
                }

                if (requestError != null) {
                    input?.close()
                    // Only the exception's class name is sent back; for example, a wrong method
                    // gives "Isolated ping failed: IllegalArgumentException".
                    data.putString("error", "Isolated ping failed: ${requestError::class.java.simpleName}")
                }

                if (clientMessenger != null) {
                    try {
                        // The reply uses what = 1 and carries either "response" or "error" in its
                        // bundle.
                        val reply = Message.obtain(null, 1)
                        reply.data = data
                        // A RemoteException, raised when the client process is gone, is dropped
                        // because no one is left to answer.
                        clientMessenger.send(reply)
                    } catch (_: RemoteException) {
                    }
                }
            }
            12 -> {
                val options = first as io.sentry.k2

                val shutdownService = second as ISentryExecutorService

                // Waits at most the configured shutdown timeout for the executor to close.
                shutdownService.close(options.options.shutdownTimeoutMillis)
            }
            13 -> {
                val scopes = first as IScopes

                val options = second as SentryOptions

                // The flush is bounded by the flush timeout from the same options.
                scopes.flush(options.flushTimeoutMillis)
            }
            14 -> {
                val integration = first as ShutdownHookIntegration

                val options = second as SentryOptions

                // Registers the integration's thread with the runtime, then logs and records the
                // integration name in the SDK version.
                integration.runtime.addShutdownHook(integration.thread)

                options.logger.log(SentryLevel.DEBUG, "ShutdownHookIntegration installed.")
                IntegrationUtils.addIntegrationToSdkVersion("ShutdownHook")
            }
            15 -> {
                // Both spans are forwarded unchanged and may be null.
                ActivityLifecycleIntegration.v(first as ISpan?, second as ISpan?)
            }
            16 -> {
                val lifecycleTarget = first as io.sentry.android.core.l0

                val logger = second as ILogger?

                lifecycleTarget.n(logger)
            }
            17 -> {
                val integration = first as FeedbackShakeIntegration

                val options = second as SentryAndroidOptions

                val shakeDetector = integration.e
                val application = integration.d
                val logger = options.logger

                // Locking on shakeDetector makes the logger assignment and the call with the
                // application one step for other code that takes the same lock.
                synchronized(shakeDetector) {
                    shakeDetector.f = logger
                    shakeDetector.b(application)
                }
            }
            18 -> {
                val integration = first as FeedbackShakeIntegration

                val activity = second as Activity

                // Three early exits come before any dialog is created: g false, d(activity) true,
                // or an activity that is finishing or destroyed.
                if (!integration.g) {
                    return
                }

                if (integration.d(activity)) {
                    return
                }

                // A dialog cannot be shown on an activity whose window is going away.
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }

                var dialog: io.sentry.android.core.j2? = null
                var error: Throwable? = null
                try {
                    dialog = io.sentry.android.core.j2(activity, null, null)
                    dialog.show()
                } catch (e: Throwable) {
                    error = e
                    // Runs only when the constructor worked and show() failed, so the built dialog
                    // is passed to n; the error is logged afterwards.
                    if (dialog != null) {
                        integration.n(dialog)
                    }
                }

                if (error != null) {
                    integration.f.logger.log(SentryLevel.ERROR, "Failed to show feedback dialog on shake.", error)
                }
            }
            19 -> {
                val dialog = first as io.sentry.android.core.j2

                val activity = second as Activity

                // Rechecked when this task runs, since the activity may have finished after the
                // task was posted.
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }

                dialog.show()
            }
            20 -> {
                val integration = first as AnrProfilingIntegration

                val profiler = second as io.sentry.android.core.anr.d?

                if (profiler != null) {
                    try {
                        profiler.close()
                    } catch (ignored: IOException) {
                        integration.l.log(SentryLevel.WARNING, "Failed to close AnrProfileManager")
                    }
                }
            }
            21 -> {
                val listener = first as io.sentry.android.core.internal.util.k

                val hostView = second as View

                val observer = hostView.viewTreeObserver
                // ViewTreeObserver methods throw IllegalStateException on an observer that is no
                // longer alive, so removal is skipped then.
                if (observer.isAlive) {
                    observer.removeOnDrawListener(listener)
                }
            }
            22 -> {
                val collector = first as SentryFrameMetricsCollector

                val logger = second as ILogger

                // The two lookups are independent, so a failure in the first is logged and the
                // second is still tried.
                try {
                    collector.n = Choreographer.getInstance()
                } catch (e: Throwable) {
                    logger.log(
                        SentryLevel.ERROR,
                        "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.",
                        e,
                    )
                }

                try {
                    // Reads a non-public Choreographer field by reflection; only
                    // NoSuchFieldException is caught, so other reflection errors propagate.
                    collector.o = Choreographer::class.java.getDeclaredField("mLastFrameTimeNanos")
                    collector.o.isAccessible = true
                } catch (e: NoSuchFieldException) {
                    logger.log(SentryLevel.ERROR, "Unable to get the frame timestamp from the choreographer: ", e)
                }
            }
            23 -> {
                // Only the second payload is used here; first is ignored.
                val span = second as io.sentry.e4

                NativeScope.nativeSetTrace(span.d.toString(), span.e.a())
            }
            24 -> {
                val integration = first as NdkScopeObserver

                val breadcrumb = second as Breadcrumb

                val options = integration.options
                // Locale.ROOT keeps the lowercase level name the same on every device locale; a
                // null level stays null.
                val level = breadcrumb.level?.name?.lowercase(Locale.ROOT)
                val timestamp = io.sentry.config.a.l(breadcrumb.timestamp)
                var data: String? = null
                try {
                    val breadcrumbsData = breadcrumb.data
                    // An empty data map leaves data null; a serialization failure is logged, data
                    // stays null, and the breadcrumb is still added.
                    if (!breadcrumbsData.isEmpty()) {
                        data = options.serializer.serialize(breadcrumbsData)
                    }
                } catch (t: Throwable) {
                    options.logger.log(SentryLevel.ERROR, t, "Breadcrumb data is not serializable.")
                }

                NativeScope.nativeAddBreadcrumb(
                    level,
                    breadcrumb.message,
                    breadcrumb.category,
                    breadcrumb.type,
                    timestamp,
                    data,
                )
            }
            25 -> {
                // A null user removes the native user rather than setting empty fields.
                val user = second as User?

                if (user == null) {
                    NativeScope.nativeRemoveUser()
                } else {
                    NativeScope.nativeSetUser(user.id, user.email, user.ipAddress, user.username)
                }
            }
            26 -> {
                val integration = first as ReplayIntegration

                val latch = second as CountDownLatch

                // Hands both payloads to the static G unchanged.
                ReplayIntegration.G(integration, latch)
            }
            27 -> {
                val recorder = first as io.sentry.android.replay.capture.d

                val start = second as Date

                recorder.k(start)
            }
            28 -> {
                val file = first as File

                val callback = second as io.sentry.android.replay.capture.h

                io.sentry.android.replay.k.a(file)
                // Calls k.a with the file first, then the callback's a with -1.
                callback.a(-1)
            }
            else -> {
                // Every kind not matched above, negative values included, lands here.
                val task = first as io.sentry.android.replay.p

                val options = second as SentryOptions

                // A failing task is logged and not rethrown, so the thread running this Runnable
                // keeps going.
                try {
                    task.run()
                } catch (e: Throwable) {
                    options.logger.log(
                        SentryLevel.ERROR,
                        "Failed to execute task ReplayIntegration.finalize_previous_replay",
                        e,
                    )
                }
            }
        }
    }
}
