/*
 * Robolectric tests that drive small UI and channel pieces directly: the JSON method codec, the
 * restoration and spell-check channel handlers, the pointer-packet converter, an accessibility
 * delegate, frame posting, a web-view popup host, search suggestions, text appearance loading and
 * deletion around surrogate pairs. Most tests build the object, call one handler or method, and
 * compare several results at once by packing them into a list, so a mismatch shows every value
 * together. Channel replies are caught by the Rec recorder through the shared call helper. Tests
 * that depend on posted or background work pump the Robolectric main looper before asserting.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.R.attr;
import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.*;
import android.view.*;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.textservice.*;
import android.webkit.*;

import androidx.appcompat.widget.SearchView;
import androidx.window.sidecar.SidecarDisplayFeature;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.nio.*;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UiPiecesTest {
    /**
     * Keeps only the last reply. success stores its value, error stores the code as kind and the
     * message as value with details dropped, and notImplemented sets only kind, so kind stays null
     * until some reply arrives.
     */
    static final class Rec implements MethodChannel.Result {
        String kind;
        Object value;
        public void success(Object v) { kind = "success"; value = v; }
        public void error(String c, String m, Object d) { kind = c; value = m; }
        public void notImplemented() { kind = "notImplemented"; }
    }

    final Context ctx = RuntimeEnvironment.getApplication();
    final VpnBridgeCodec codec = VpnBridgeCodec.KIND_1;

    @Test
    public void codecRoundTripsCallsAndEnvelopes() throws Exception {
        // The arguments map survives the round trip as a JSONObject, so the nested list is
        // compared by its JSON text, [1,"x"], rather than as a Java list.
        MethodCall call = codec.decodeMethodCall(codec.encodeMethodCall(new MethodCall("start", Collections.singletonMap("a", asList(1, "x")))));
        assertEquals(asList("start", "[1,\"x\"]"), asList(call.method, ((JSONObject) call.arguments).getJSONArray("a").toString()));
        assertEquals("ok", codec.decodeEnvelope(codec.encodeSuccessEnvelope("ok")));
        // A detailed error envelope is not returned as a value: decoding throws
        // ErrorEnvelopeException carrying the code, message and details 7.
        ErrorEnvelopeException e = assertThrows(ErrorEnvelopeException.class, () -> codec.decodeEnvelope(codec.encodeDetailedErrorEnvelope("E1", "bad", 7)));
        assertEquals(asList("E1", "bad", 7), asList(e.code, e.getMessage(), e.details));
    }

    @Test
    public void codecRejectsMalformedMessages() {
        // An error envelope encoded without details is rejected by decodeEnvelope as invalid,
        // unlike the detailed one above.
        rejects("Invalid envelope", () -> codec.decodeEnvelope(codec.encodeErrorEnvelope("E", "m")));
        // A complete JSON value followed by extra text still makes the whole message invalid JSON.
        rejects("Invalid JSON", () -> codec.decodeEnvelope(Utf8Codec.encode("[1] x")));
        // A method name that is not a string is rejected, and the message quotes the raw input
        // after the prefix.
        rejects("Invalid method call: {\"method\":3}", () -> codec.decodeMethodCall(Utf8Codec.encode("{\"method\":3}")));
    }

    /**
     * Only the start of the message is checked, so the codec may append more detail after the
     * expected prefix.
     */
    static void rejects(String prefix, ThrowingRunnable run) {
        assertTrue(assertThrows(IllegalArgumentException.class, run).getMessage().startsWith(prefix));
    }

    /**
     * Sends the call straight to the handler on the test thread; a handler that answers later
     * leaves the returned recorder's kind null.
     */
    static Rec call(MethodChannel.MethodCallHandler handler, String method, Object args) {
        Rec reply = new Rec();
        handler.onMethodCall(new MethodCall(method, args), reply);
        return reply;
    }

    @Test
    public void restorationChannelKeepsDataAndHoldsEarlyGets() {
        FlutterEngine engine = new FlutterEngine();
        // The handler registers itself on the engine's flutter/restoration channel, so the test
        // looks the handler up in the engine's channel map.
        new RestorationChannelHandler(engine, false);
        MethodChannel.MethodCallHandler channel = engine.channels.get("flutter/restoration").handler;
        byte[] data = {1, 2};
        // put answers success, a following get answers with buildRestorationMessage of the stored
        // bytes, and clear is not handled.
        assertEquals(asList("success", RestorationChannelHandler.buildRestorationMessage(data), "notImplemented"),
                asList(call(channel, "put", data).kind, call(channel, "get", null).value, call(channel, "clear", null).kind));
        // Built with true, the handler has no stored data yet, so a get gets no reply and its
        // recorder is kept as pendingReply.
        RestorationChannelHandler waiting = new RestorationChannelHandler(new FlutterEngine(), true);
        Rec held = call(waiting.channel.handler, "get", null);
        assertEquals(asList(null, held), asList(held.kind, waiting.pendingReply));
    }

    @Test
    public void spellCheckRepliesThroughItsChecker() {
        SessionData session = new SessionData();
        SpellChecker checker = new SpellChecker(ctx.getSystemService(TextServicesManager.class));
        session.spellCheckHandler = checker;
        SpellCheckMethodHandler handler = new SpellCheckMethodHandler(session);
        List<String> args = new ArrayList<>(asList("en-US", "a helo"));
        // No spell checker service here: its answer is played.
        assertEquals(asList("notImplemented", "No spell checker for en-US"),
                asList(call(handler, "other", null).kind, call(handler, "SpellCheck.initiateSpellCheck", args).value));
        // A recorder is planted as pendingResult so the suggestions callback has a reply to
        // answer, without a real spell-check session.
        Rec first = new Rec();
        checker.pendingResult = first;
        // Two results at offsets 0 and 2 with lengths 1 and 4: the first has no suggestion strings
        // and yields no span, and the second gives one span from 2 to 5, offset plus length minus
        // one.
        checker.onGetSentenceSuggestions(new SentenceSuggestionsInfo[]{new SentenceSuggestionsInfo(new SuggestionsInfo[]{
                new SuggestionsInfo(1, new String[0]), new SuggestionsInfo(4, new String[]{"hello", "help"})}, new int[]{0, 2}, new int[]{1, 4})});
        Map span = (Map) ((List) first.value).get(0);
        assertEquals(asList(1, 2, 5, asList("hello", "help")), asList(((List) first.value).size(), span.get("startIndex"), span.get("endIndex"), span.get("suggestions")));
    }

    /**
     * Builds a one-pointer event with pointer id 2, pressure 0.5 and event time 1500 ms. axes
     * holds pairs of axis id then value, and the source passed to obtain depends on whether the
     * tool type is 3.
     */
    static MotionEvent event(int action, int tool, int buttons, float x, float y, float... axes) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = 2;
        p.toolType = tool;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = 0.5f;
        for (int i = 0; i < axes.length; i += 2) c.setAxisValue((int) axes[i], axes[i + 1]);
        return MotionEvent.obtain(0, 1500, action, 1, new MotionEvent.PointerProperties[]{p}, new MotionEvent.PointerCoords[]{c},
                0, buttons, 1, 1, 0, 0, tool == 3 ? 8194 : 4098, 0);
    }

    /** Packs at scale 2: bytes written, then fields (Integer: long, Double: double). */
    static List<Number> pack(PointerDataPacketConverter conv, MotionEvent ev, int change, Object... fields) {
        // 288 bytes fit one pointer's 36 eight-byte fields, so a position of 288 after packing
        // means exactly one full record.
        ByteBuffer b = ByteBuffer.allocate(288).order(ByteOrder.LITTLE_ENDIAN);
        Matrix m = new Matrix();
        // Scaling by 2 doubles coordinates, so an x of 10 reads back as 20.0.
        m.setScale(2, 2);
        conv.packMotionEvent(ev, 0, change, 0, m, b, null);
        List<Number> out = new ArrayList<>(Collections.singletonList(b.position()));
        // Fields are read by absolute index times 8; an Integer index reads a long and a Double
        // index reads a double at that index.
        for (Object f : fields) out.add(f instanceof Integer ? (Number) b.getLong((Integer) f * 8) : b.getDouble(((Double) f).intValue() * 8));
        return out;
    }

    @Test
    public void pointerPacketsWriteThirtySixFieldsPerPointer() {
        // For example, 0 maps to 4, 7 maps to 3, and 4 gives -1.
        for (int[] kind : new int[][]{{0, 4}, {7, 3}, {4, -1}}) assertEquals(kind[1], PointerDataPacketConverter.mapPointerKind(kind[0]));
        PointerDataPacketConverter conv = new PointerDataPacketConverter(null, true);
        // Finger: id, time (us), change, kind, pointer key, x, pressure.
        List<Number> f = pack(conv, event(0, 1, 0, 10, 20), 4, 0, 1, 2, 3, 5, 7.0, 14.0);
        // Field 0 is taken out of the list and must be a key present in the converter's event
        // store; the event time of 1500 ms then reads as 1,500,000 microseconds and x 10 as 20.0.
        assertNotNull(((android.util.LongSparseArray) conv.eventStore.e).get(f.remove(1).longValue()));
        assertEquals(asList(288, 1_500_000L, 4L, 0L, 17L, 20.0, 0.5), f);
        // Stylus: id 0, kind 2, buttons above bit 4, distance, tilt.
        assertEquals(asList(288, 0L, 2L, 2L, 3.0, 0.25), pack(new PointerDataPacketConverter(null, false),
                event(2, 2, 0x20, 1, 1, 24, 3, 25, 0.25f), 5, 0, 3, 11, 17.0, 25.0));
        // Scroll: signal 1, deltas negated at factor 48.
        assertEquals(asList(288, 1L, -24.0, -48.0), pack(conv, event(8, 3, 0, 1, 1, 9, 1, 10, 0.5f), 3, 4, 27.0, 28.0));
        // A mouse hover add starts pan/zoom until its end.
        conv = new PointerDataPacketConverter(null, false);
        // A change of 4 for this mouse hover event is written as change 7 with kind 4.
        assertEquals(asList(288, 7L, 4L), pack(conv, event(7, 3, 0, 10, 10), 4, 2, 3));
        // The change 5 becomes 8; x stays at the start point, 10 times 2 is 20.0, while fields 29
        // and 30 carry the scaled offsets, (15 - 10) * 2 = 10.0 and (12 - 10) * 2 = 4.0.
        assertEquals(asList(288, 8L, 20.0, 10.0, 4.0), pack(conv, event(7, 3, 0, 15, 12), 5, 2, 7.0, 29.0, 30.0));
        // The change 6 ends the gesture and is written as 9.
        assertEquals(9L, pack(conv, event(7, 3, 0, 15, 12), 6, 2).get(1));
        // After that end, the same event passes through with change 5 and kind 1.
        assertEquals(asList(288, 5L, 1L), pack(conv, event(7, 3, 0, 15, 12), 5, 2, 3));
    }

    @Test
    public void progressWidgetsReportTheirRange() {
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        // The assertion expects a ProgressBar class name with a range of negative infinity to 100
        // and a current value of 42 from these strings.
        new WidgetAccessibilityDelegate(2).onInitializeAccessibilityNodeInfo(info, new ProgressInfo("42", "x", "100"));
        AccessibilityNodeInfo.RangeInfo r = info.getRangeInfo();
        assertEquals(asList("android.widget.ProgressBar", Float.NEGATIVE_INFINITY, 100f, 42f), asList(info.getClassName(), r.getMin(), r.getMax(), r.getCurrent()));
    }

    @Test
    public void frameCallbackRunsOnNextFrame() {
        boolean[] ran = {false};
        FrameCallbackPoster.postFrame(() -> ran[0] = true);
        // The callback waits for the next frame, so the paused main looper has to be advanced
        // before it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(ran[0]);
    }

    @Test
    public void popupLinksOpenInOwnerView() {
        WebView root = new WebView(ctx), popupView = new WebView(ctx);
        // The inner host becomes the owner of the popup, so a link opened in popupView is expected
        // to load in root.
        new WebViewHost(popupView, new WebViewHost(root, null));
        // WebResourceRequest is an interface, so a dynamic proxy implements it, answering every
        // method with the same Uri.
        WebResourceRequest request = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (o, m, a) -> Uri.parse("file:///a.html"));
        assertTrue(shadowOf(popupView).getWebViewClient().shouldOverrideUrlLoading(popupView, request));
        assertEquals("file:///a.html", shadowOf(root).getLastLoadedUrl());
    }

    @Test
    public void smallViewHelpers() {
        DisplayFeatureFilter nonEmpty = DisplayFeatureFilter.NON_EMPTY_FILTER;
        // A zero-size rect at 5,5 fails the filter, while one with width 0 and height 8 passes.
        assertEquals(asList(false, true), asList(nonEmpty.invoke(new SidecarDisplayFeature(new Rect(5, 5, 5, 5))),
                nonEmpty.invoke(new SidecarDisplayFeature(new Rect(0, 0, 0, 8)))));
        SearchView search = new SearchView(ctx);
        List<Object> seen = new ArrayList<>();
        // The lambda records whatever arguments reach it through the search view.
        search.N = (v, focus) -> seen.addAll(asList(v, focus));
        // The listener passes on the search view, not the View that actually changed focus.
        new SearchViewFocusListener(search).onFocusChange(new View(ctx), true);
        assertEquals(asList(search, true), seen);
    }

    public static final class Suggest extends ContentProvider {
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"suggest_text_1"});
            // A query of ab with a limit parameter of 50 produces the row "ab 50", which shows
            // what the adapter put in the URI.
            c.addRow(new Object[]{uri.getLastPathSegment() + " " + uri.getQueryParameter("limit")});
            return c;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void suggestionsComeFromProviderWhileAnchorShows() throws Exception {
        Robolectric.buildContentProvider(Suggest.class).create("suggest.test");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // Robolectric keeps the window hidden until told it shows.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The anchor must be shown for filtering to return rows; hiding it below makes the same
        // query return 0.
        SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter(anchor, Uri.parse("content://suggest.test"));
        assertEquals(1, filter(adapter, "ab"));
        Cursor shown = adapter.currentCursor;
        shown.moveToFirst();
        assertEquals("ab 50", adapter.filter.convertResultToString(shown));
        anchor.setVisibility(View.GONE);
        assertEquals(0, filter(adapter, "ab"));
        // A hidden-anchor result does not replace the cursor already shown.
        assertSame(shown, adapter.currentCursor);
    }

    /**
     * Filtering runs off the main thread and reports through the main looper, so this loop idles
     * it for up to 500 rounds of 10 ms. -1 marks no answer and is returned on timeout.
     */
    static int filter(SearchSuggestionsAdapter adapter, String query) throws InterruptedException {
        int[] count = {-1};
        adapter.filter.filter(query, c -> count[0] = c);
        for (int i = 0; i < 500 && count[0] == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count[0];
    }

    @Test
    public void textAppearanceTintsAndTypefaces() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TintedTextView view = new TintedTextView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        TextAppearanceApplier applier = view.textHelper;
        DrawableManager tints = new DrawableManager();
        // A string resource is not a color, so no tint is created.
        assertNull(TextAppearanceApplier.createTint(ctx, tints, android.R.string.ok));
        applier.leftTint = TextAppearanceApplier.createTint(ctx, tints, android.R.color.white);
        ColorDrawable left = new ColorDrawable(Color.BLUE);
        view.setCompoundDrawables(left, null, null, null);
        // The white tint is applied to the left drawable as a SRC_IN color filter.
        applier.applyCompoundTints();
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), left.getColorFilter());
        applier.loadFromAttributes(ctx, appearance(attr.typeface, "monospace", attr.textStyle, "bold"));
        assertEquals(asList(Typeface.MONOSPACE, Typeface.BOLD), asList(applier.typeface, applier.style));
        // Loaded by name, a weight keeps only italic; a late font reaches the shown view (kind 8).
        applier.loadFromAttributes(ctx, appearance(attr.fontFamily, "serif", attr.textFontWeight, "700"));
        // A font family loaded by name sets fontFallback, and the bold weight does not survive as
        // a style.
        assertEquals(asList(true, 0, true), asList(applier.fontFallback, applier.style, applier.typeface != null));
        // The callback reaches the view through a weak reference, and the view's typeface changes
        // only once the posted work runs on the main looper.
        new FontCallback(applier, -1, 0, new java.lang.ref.WeakReference(view)).onFontRetrieved(Typeface.MONOSPACE);
        assertNotSame(Typeface.MONOSPACE, view.getTypeface());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Typeface.MONOSPACE, view.getTypeface());
    }

    /** Read: typeface 1, textStyle 2, fontFamily 10, textFontWeight 11. */
    ConfigManager appearance(int a1, String v1, int a2, String v2) {
        int[] attrs = {attr.label, attr.typeface, attr.textStyle, attr.id, attr.tag, attr.scrollX, attr.scrollY, attr.src,
                attr.max, attr.text, attr.fontFamily, attr.textFontWeight, attr.textLocale};
        return new ConfigManager(ctx, ctx.obtainStyledAttributes(Robolectric.buildAttributeSet().addAttribute(a1, v1).addAttribute(a2, v2).build(), attrs));
    }

    @Test
    public void deletingAroundCursorTakesWholeGlyphRuns() {
        // Chars 2 and 3 are one surrogate pair, so the text is 6 chars but 5 code points.
        SpannableStringBuilder text = new SpannableStringBuilder("ab\uD83D\uDE00cd");
        text.setSpan(new GlyphSpan(), 2, 4, 33);
        Selection.setSelection(text, 4);
        BatchEditConnection conn = new BatchEditConnection(new View(ctx), text);
        // One code point before cursor 4 falls inside the span, so the whole span from 2 to 4
        // goes, and batchDepth back at 0 shows the batch edit was closed.
        assertTrue(conn.deleteSurroundingTextInCodePoints(1, 0));
        assertEquals(asList("abcd", 0), asList(text.toString(), conn.batchDepth));
        // No span in reach, or a broken surrogate pair: no deletion.
        assertFalse(VpnBridgeCodec.deleteSpansAroundCursor(conn, text, 1, 1, false));
        // A lone low surrogate sits at index 1 with no high surrogate before it.
        text = new SpannableStringBuilder("a\uDE00b");
        text.setSpan(new GlyphSpan(), 0, 3, 33);
        Selection.setSelection(text, 2);
        assertFalse(VpnBridgeCodec.deleteSpansAroundCursor(conn, text, 1, 0, true));
    }
}
