/*
 * Drives small units of the Sentry Android SDK under Robolectric by handing them to
 * ActionDispatcher, TaskRunnable or ReplayFunction with an integer kind that selects which
 * behaviour runs. Each test then checks side effects on Android shadows, the static NativeScope
 * fields, temp files or the recording logger. JUnit builds a new instance for each test, so every
 * test gets its own Rec and SentryAndroidOptions, and log.lines indexes start at zero. Assertions
 * on log text depend on Rec's format of level name, a space, then the formatted message.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.graphics.*;
import android.hardware.*;
import android.media.*;
import android.os.Bundle;
import android.view.*;

import io.sentry.*;
import io.sentry.android.core.*;
import io.sentry.android.core.anr.AnrProfilingIntegration;
import io.sentry.android.core.internal.util.SentryFrameMetricsCollector;
import io.sentry.android.core.internal.util.k;
import io.sentry.android.ndk.NdkScopeObserver;
import io.sentry.android.replay.*;
import io.sentry.android.replay.capture.d;
import io.sentry.android.replay.capture.h;
import io.sentry.android.replay.screenshot.c;
import io.sentry.android.replay.util.f;
import io.sentry.android.replay.video.a;
import io.sentry.ndk.NativeScope;
import io.sentry.protocol.*;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SentryPiecesTest {
    /**
     * Records each log call as one string so tests can compare exact output; the throwable form
     * appends only the exception's simple class name, never its message.
     */
    static final class Rec implements ILogger {
        final List<String> lines = new ArrayList<>();
        public void log(SentryLevel l, String m, Object... a) { lines.add(l + " " + String.format(m, a)); }
        public void log(SentryLevel l, String m, Throwable t) { lines.add(l + " " + m + " " + t.getClass().getSimpleName()); }
        /**
         * Formats the message first and then delegates, so both throwable overloads produce the
         * same string shape.
         */
        public void log(SentryLevel l, Throwable t, String m, Object... a) { log(l, String.format(m, a), t); }
    }

    /**
     * Counts finish calls instead of keeping a flag, so a test can tell whether a span was
     * finished a second time.
     */
    static final class Span implements ISpan {
        int finished;
        public boolean isFinished() { return finished > 0; }
        public void finish() { finished++; }
    }

    final Rec log = new Rec();
    /**
     * Shared by each test and the code under test; the instance initializer below points its
     * logger at log, so messages from code that reads options.logger land in log.lines.
     */
    final SentryAndroidOptions options = new SentryAndroidOptions();

    { options.logger = log; }

    /**
     * Runs the dispatched action synchronously on the calling thread, so its effects are visible
     * as soon as this returns; kind picks which behaviour runs on the two operands.
     */
    static void run(int kind, Object first, Object second) {
        new ActionDispatcher(kind, first, second).run();
    }

    @Test
    public void executorCloseFlushAndShutdownHookUseTheOptions() {
        // Slot 0 receives the timeout passed to the executor's close and slot 1 the timeout passed
        // to flush, so the final check shows that kind 12 uses shutdownTimeoutMillis and kind 13
        // uses flushTimeoutMillis.
        long[] seen = new long[2];
        options.shutdownTimeoutMillis = 1234;
        options.flushTimeoutMillis = 5678;
        run(12, new k2(options), (ISentryExecutorService) t -> seen[0] = t);
        run(13, new IScopes() {
            public void flush(long t) { seen[1] = t; }
            // Fails the test if kind 13 captures a profile chunk instead of only flushing.
            public void captureProfileChunk(ProfileChunk c) { fail(); }
        }, options);
        assertArrayEquals(new long[]{1234, 5678}, seen);

        Thread hook = new Thread(() -> { });
        run(14, new ShutdownHookIntegration(Runtime.getRuntime(), hook), options);
        // removeShutdownHook returns true only when the hook was registered, so this proves kind
        // 14 installed it and also unregisters it before the JVM exits.
        assertTrue(Runtime.getRuntime().removeShutdownHook(hook));
        assertEquals("DEBUG ShutdownHookIntegration installed.", log.lines.get(0));
    }

    @Test
    public void spanFinishEndsOnlyOpenSpans() {
        Span full = new Span(), initial = new Span();
        // The initial span is already finished, so the dispatcher must finish only the open one;
        // each count ending at one shows that neither span was finished twice.
        initial.finished = 1;
        new ActionDispatcher(new ActivityLifecycleIntegration(), full, initial).run();
        assertEquals(1, full.finished);
        assertEquals(1, initial.finished);
    }

    @Test
    public void lifecycleWatcherSeesActivities() {
        List<Activity> created = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        ActivityLifecycleCallbacks callbacks = new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        };
        // Kind 16 registers the callbacks on the application, which the next activity creation
        // proves; they are unregistered at the end of the test.
        run(16, new l0(app, callbacks), null);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals(List.of(activity), created);
        app.unregisterActivityLifecycleCallbacks(callbacks);
    }

    @Test
    public void shakeDetectorListensOnlyWithAnAccelerometer() {
        Application app = RuntimeEnvironment.getApplication();
        ShakeDetector detector = new ShakeDetector(() -> { });
        run(17, new FeedbackShakeIntegration(app, detector, options), options);
        // With no sensors in the shadow manager, kind 17's first log line is this warning.
        assertEquals("WARNING No accelerometer: shake detection is off.", log.lines.get(0));

        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer to the shadow sensor manager makes the second kind 17 call
        // register the detector as a listener.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        run(17, new FeedbackShakeIntegration(app, detector, options), options);
        assertTrue(shadowOf(manager).hasListener(detector));
    }

    @Test
    public void feedbackDialogShowsOncePerActivityWhenEnabled() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FeedbackShakeIntegration integration = new FeedbackShakeIntegration(activity.getApplication(), new ShakeDetector(() -> { }), options);
        run(18, integration, activity);
        // Kind 18 shows no dialog here; after g is set to true, it does.
        assertNull(ShadowDialog.getLatestDialog());

        integration.g = true;
        run(18, integration, activity);
        j2 dialog = (j2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A further kind 18 call while the dialog is showing adds no new dialog, so exactly one
        // was ever shown.
        run(18, integration, activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        dialog.dismiss();
        // Kind 19 on a dismissed dialog shows it again while the activity is alive; once the
        // activity is destroyed, the same call leaves it hidden.
        run(19, dialog, activity);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        controller.pause().stop().destroy();
        run(19, dialog, activity);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anrProfilerCloseFailureOnlyWarns() {
        AnrProfilingIntegration integration = new AnrProfilingIntegration(log);
        boolean[] closed = new boolean[1];
        // Kind 20 closes the given object, and the flag proves the lambda ran.
        run(20, integration, new io.sentry.android.core.anr.d(() -> closed[0] = true));
        assertTrue(closed[0]);
        // A close that throws IOException is caught and yields one warning line without the
        // exception name, and a null operand adds no line, so the log holds exactly one entry.
        run(20, integration, new io.sentry.android.core.anr.d(() -> { throw new IOException("disk"); }));
        run(20, integration, null);
        assertEquals(List.of("WARNING Failed to close AnrProfileManager"), log.lines);
    }

    @Test
    public void windowGetsCallbackAndDrawListenerUntilRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Window window = activity.getWindow();
        Window.Callback callback = new Activity();
        AtomicInteger draws = new AtomicInteger();
        // With these arguments, the runnable installs callback as the window callback and counts
        // each draw of the decor view through draws.
        new TaskRunnable(window, callback, (Runnable) draws::incrementAndGet, new s0(), 5).run();
        assertSame(callback, window.getCallback());

        View decor = window.peekDecorView();
        // dispatchOnDraw calls every registered OnDrawListener synchronously, so the count is
        // exact right after it.
        decor.getViewTreeObserver().dispatchOnDraw();
        assertEquals(1, draws.get());
        // A removed listener (kind 21) no longer counts draws; the one added above still does.
        k listener = new k(decor, draws::incrementAndGet);
        decor.getViewTreeObserver().addOnDrawListener(listener);
        // Kind 21 removes listener from the decor's observer, so the next draw counts only through
        // the listener added above, giving 2 rather than 3.
        run(21, listener, decor);
        decor.getViewTreeObserver().dispatchOnDraw();
        assertEquals(2, draws.get());
    }

    @Test
    public void choreographerLookupKeepsTheFieldWithoutALooper() throws Exception {
        SentryFrameMetricsCollector collector = new SentryFrameMetricsCollector();
        // The test thread has a Looper under Robolectric, so Choreographer.getInstance() succeeds
        // there.
        run(22, collector, log);
        assertSame(Choreographer.getInstance(), collector.n);

        SentryFrameMetricsCollector background = new SentryFrameMetricsCollector();
        // A new thread has no Looper, so getInstance throws; kind 22 logs the error, leaves n null
        // and still resolves the mLastFrameTimeNanos field through reflection.
        Thread thread = new Thread(() -> run(22, background, log));
        thread.start();
        // join makes the background thread's writes visible to the assertions that follow.
        thread.join();
        assertNull(background.n);
        assertEquals("mLastFrameTimeNanos", background.o.getName());
        assertTrue(log.lines.get(0).startsWith("ERROR Error retrieving Choreographer instance."));
    }

    @Test
    public void ndkScopeReceivesTraceBreadcrumbsAndUser() {
        e4 span = new e4(new SentryId(), new SpanId());
        // Kind 23 copies the span's trace id and span id into the static NativeScope fields.
        run(23, null, span);
        assertEquals(span.d.toString(), NativeScope.traceId);
        assertEquals(span.e.a(), NativeScope.spanId);

        NdkScopeObserver observer = new NdkScopeObserver(options);
        // NativeScope's list is static and outlives a single test, so it is cleared here so that
        // indexes 0 to 2 refer to this test's three calls.
        NativeScope.breadcrumbs.clear();
        Breadcrumb crumb = new Breadcrumb();
        crumb.level = SentryLevel.INFO;
        crumb.message = "tap";
        crumb.category = "ui";
        crumb.type = "user";
        // 1500 ms after the epoch, which the observer writes as ISO-8601 UTC with milliseconds in
        // the fifth slot.
        crumb.timestamp.setTime(1500);
        run(24, observer, crumb);
        // Data goes to the sixth slot as JSON; the first call, made with empty data, leaves that
        // slot null.
        crumb.data.put("x", 1);
        run(24, observer, crumb);
        crumb.level = null;
        // NaN cannot be serialised, so the data slot becomes null and one error is logged; the
        // null level is passed through as null as well.
        crumb.data.put("y", Double.NaN);
        run(24, observer, crumb);
        assertArrayEquals(new String[]{"info", "tap", "ui", "user", "1970-01-01T00:00:01.500Z", null}, NativeScope.breadcrumbs.get(0));
        assertEquals("{\"x\":1}", NativeScope.breadcrumbs.get(1)[5]);
        String[] third = NativeScope.breadcrumbs.get(2);
        assertEquals("null null", third[0] + " " + third[5]);
        assertEquals(List.of("ERROR Breadcrumb data is not serializable. IllegalArgumentException"), log.lines);

        User user = new User();
        user.id = "7";
        user.email = "a@b.c";
        user.username = "ann";
        // Kind 25 writes the user as id, email, a third slot left null here, then username; a null
        // user clears NativeScope.user.
        run(25, null, user);
        assertArrayEquals(new String[]{"7", "a@b.c", null, "ann"}, NativeScope.user);
        run(25, null, null);
        assertNull(NativeScope.user);
    }

    @Test
    public void replaySegmentsAndFinalisation() throws Exception {
        ReplayIntegration replay = new ReplayIntegration();
        replay.recording.set(true);
        CountDownLatch latch = new CountDownLatch(1);
        // Kind 26 on a recording replay counts the latch down and sets recording back to false.
        run(26, replay, latch);
        assertEquals(0, latch.getCount());
        assertFalse(replay.recording.get());

        d strategy = new d();
        Date start = new Date();
        // Kind 27 keeps the very Date instance as the segment timestamp, which assertSame proves.
        run(27, strategy, start);
        assertSame(start, strategy.segmentTimestamp);

        File cache = Files.createTempDirectory("replay").toFile(), segment = new File(cache, "1.mp4");
        assertTrue(segment.createNewFile());
        h current = new h();
        // Kind 28 deletes the segment file and sets the current segment id to -1.
        run(28, segment, current);
        assertFalse(segment.exists());
        assertEquals(-1, current.segmentId);

        // Only the old directory is created, not the 0.mp4 file inside it; kind 29 then empties
        // the whole cache directory.
        assertTrue(new File(cache, "old/0.mp4").getParentFile().mkdirs());
        run(29, new p(cache), options);
        assertArrayEquals(new String[0], cache.list());
        // For a cache directory that does not exist, the task fails and the failure is logged with
        // the task name and exception class instead of being thrown.
        run(29, new p(new File(cache, "gone")), options);
        assertEquals(List.of("ERROR Failed to execute task ReplayIntegration.finalize_previous_replay IllegalStateException"), log.lines);
    }

    @Test
    public void envelopeObserverStartsUnderItsLockOnlyWhileOpen() throws Exception {
        String outbox = Files.createTempDirectory("outbox").toString();
        EnvelopeFileObserverIntegration integration = new EnvelopeFileObserverIntegration();
        // With f set to true the run leaves e null; after f is cleared, the same run creates e.
        integration.f = true;
        new TaskRunnable(integration, null, options, outbox).run();
        assertNull(integration.e);

        integration.f = false;
        new TaskRunnable(integration, null, options, outbox).run();
        assertNotNull(integration.e);
        // The lock is released after the run, including when the run throws: a null outbox path
        // raises NullPointerException and still leaves g unlocked.
        assertFalse(integration.g.isLocked());
        // Stops the observer created above so it does not keep watching the temp directory after
        // the test.
        integration.e.stopWatching();

        EnvelopeFileObserverIntegration failing = new EnvelopeFileObserverIntegration();
        assertThrows(NullPointerException.class, () -> new TaskRunnable(failing, null, options, null).run());
        assertFalse(failing.g.isLocked());
    }

    @Test
    public void profileChunkIsCapturedUntilTheProfilerCloses() {
        List<ProfileChunk> chunks = new ArrayList<>();
        IScopes scopes = new IScopes() {
            public void flush(long t) { fail(); }
            public void captureProfileChunk(ProfileChunk c) { chunks.add(c); }
        };
        // The trace file's name becomes chunk.traceFile and g becomes chunk.n, which are checked
        // together below as one string.
        a2 result = new a2(new SentryId(), new SentryId(), new HashMap<>(), new File("trace"), 12.5, "android");
        result.g = "profile";
        s1 profiler = new s1();
        new TaskRunnable(profiler, scopes, result, options, 4).run();
        ProfileChunk chunk = chunks.get(0);
        assertSame(result.a, chunk.profilerId);
        assertEquals("trace profile", chunk.traceFile + " " + chunk.n);

        // With o set to true, the run captures nothing, so the list keeps its single chunk.
        profiler.o.set(true);
        new TaskRunnable(profiler, scopes, result, options, 4).run();
        assertEquals(1, chunks.size());
    }

    @Test
    public void replayFunctionsBuildKeyMatrixAndCanvas() {
        // Kind 0 packs the three key parts as consecutive 32-bit groups, most significant first:
        // 1, 2 and 3 give hex 00000001, 00000002 and 00000003.
        assertEquals(new BigInteger("000000010000000200000003", 16), new ReplayFunction(0, new SessionKey(1, 2, 3)).invoke());
        v recorder = new v();
        // Kind 1 sets the recorder's e flag to true.
        new ReplayFunction(1, recorder).invoke();
        assertTrue(recorder.e.get());

        float[] values = new float[9];
        ((Matrix) new ReplayFunction(2, new c(new ScreenshotRecorderConfig(0.5f, 0.25f))).invoke()).getValues(values);
        // Kind 2 builds a matrix whose x and y scales are the config's two factors, read back
        // through getValues.
        assertEquals(0.5f, values[Matrix.MSCALE_X], 0);
        assertEquals(0.25f, values[Matrix.MSCALE_Y], 0);
        // Kind 3 creates a canvas of width 30 and height 20.
        Canvas canvas = (Canvas) new ReplayFunction(3, new f(30, 20)).invoke();
        assertEquals("30x20", canvas.getWidth() + "x" + canvas.getHeight());
    }

    @Test
    public void videoFormatClampsTheBitRateToTheEncoder() throws Exception {
        MediaFormat caps = new MediaFormat();
        caps.setString(MediaFormat.KEY_MIME, "video/avc");
        // The encoder advertises a bit-rate range whose upper bound of 50000 is below the
        // requested 100000.
        caps.setString("bitrate-range", "1000-50000");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(caps).setIsEncoder(true)
                        .setColorFormats(new int[]{2130708361}).build()).build());
        a config = new a(360, 640, 1, 100000, "video/avc");
        // The requested 100000 falls outside the range, so it is clamped to the upper bound of
        // 50000 and a debug line records the request; the width passes through unchanged.
        MediaFormat format = (MediaFormat) new ReplayFunction(4, new EncoderParams(config, options, MediaCodec.createByCodecName("test.avc"))).invoke();
        assertEquals(50000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(360, format.getInteger(MediaFormat.KEY_WIDTH));
        assertTrue(log.lines.get(0).startsWith("DEBUG Encoder doesn't support the provided bitRate: 100000"));

        // Without a codec, the capability lookup fails with NullPointerException, which is logged
        // as debug, and the requested bit rate is kept.
        format = (MediaFormat) new ReplayFunction(4, new EncoderParams(config, options, null)).invoke();
        assertEquals(100000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals("DEBUG Could not retrieve MediaCodec info NullPointerException", log.lines.get(1));
    }

    @Test
    public void propertyReferenceNeedsReflection() {
        SyntheticPropertyReference ref = new SyntheticPropertyReference("segmentTimestamp", "getSegmentTimestamp()Ljava/util/Date;");
        // Invoking the reference on a real object fails with ReflectionMissingException instead of
        // returning the getter's value.
        assertThrows(ReflectionMissingException.class, () -> ref.invoke(new d()));
    }
}
