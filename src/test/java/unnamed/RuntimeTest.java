/*
 * Checks a set of low-level runtime helpers in this package one by one: a hash-array set and an
 * int-keyed map, index iterators, number parsing, coroutine job and continuation plumbing,
 * semaphore segments and counters, crypto factories, install logging, preference summaries,
 * native-library lookup in APKs, and batch file reads. Each test builds its objects directly,
 * often setting their fields by hand, and asserts on results rather than going through the app.
 * Done is a minimal Continuation that only records what it was resumed with, and Key forces hash
 * collisions so the set's equal-hash paths are exercised.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import org.robolectric.RuntimeEnvironment;
import java.io.*;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import java.util.zip.*;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {
    /**
     * resumeWith stores the raw result object, so a failure shows up as a kotlin Result.Failure
     * whose exception the tests read.
     */
    static final class Done implements Continuation<Object> {
        Object result;
        public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        public void resumeWith(Object r) { result = r; }
    }

    /**
     * invokeSuspend returns its input unchanged, so whatever the code under test resumes with
     * passes straight through to done.
     */
    static ContinuationImpl impl(Done done) {
        return new ContinuationImpl(done) { protected Object invokeSuspend(Object r) { return r; } };
    }

    static final class Key { // equal hashes, distinct keys
        final int id; Key(int id) { this.id = id; }
        public int hashCode() { return 7; }
        /**
         * Equality goes by id alone, so a fresh Key(1) finds the Key(1) added earlier.
         */
        public boolean equals(Object o) { return o instanceof Key && ((Key) o).id == id; }
    }

    @Test public void arraySetKeepsSetRules() {
        ArraySet set = new ArraySet();
        // null is a legal element, and the second Key(2) is refused even though every Key hashes
        // to 7, so lookups must compare with equals among equal hashes.
        assertTrue(set.add("b")); assertTrue(set.add(null)); assertTrue(set.add(new Key(1))); assertTrue(set.add(new Key(2)));
        assertFalse(set.add(new Key(2)));
        assertTrue(set.contains(null) && set.contains(new Key(1)) && !set.contains(new Key(3)));
        // equals and hashCode agree with a HashSet holding the same elements.
        assertEquals(new HashSet<>(Arrays.asList("b", null, new Key(1), new Key(2))), set);
        assertEquals(set.hashCode(), new HashSet<>(set).hashCode());
        assertTrue(set.remove(new Key(1))); assertFalse(set.remove("x"));
        // After Key(1) is removed the set is {b, null, Key(2)}; keeping b and Key(2) drops null,
        // leaving 2.
        assertTrue(set.retainAll(Arrays.asList("b", new Key(2))));
        assertEquals(2, set.size());
        Object[] into = {"q", "q", "q"};
        // With room to spare, toArray fills the given array and writes null just after the last
        // element.
        assertSame(into, set.toArray(into)); assertNull(into[2]);
        // A too-small array is replaced by a new one sized to the set.
        assertEquals(2, set.toArray(new Object[1]).length);
        Iterator it = set.iterator(); it.next(); it.remove();
        assertEquals(1, set.size());
        // A second remove without next() throws IllegalStateException.
        try { it.remove(); fail(); } catch (IllegalStateException expected) { }
        set.add(set);
        // A set that contains itself prints "(this Set)" instead of recursing.
        assertTrue(set.toString().contains("(this Set)"));
        ArraySet big = new ArraySet();
        for (int i = 0; i < 30; i++) big.add(i);
        int before = big.hashes.length;
        // Removing 21 of 30 elements leaves 9 and makes the set reallocate a shorter hashes array.
        for (int i = 0; i < 21; i++) big.removeAt(0);
        assertTrue(big.hashes.length < before);
        assertEquals(new HashSet<>(Arrays.asList(21, 22, 23, 24, 25, 26, 27, 28, 29)), big);
        big.removeAll(new ArrayList<>(big));
        // Emptying the set swaps in the shared EMPTY_INTS array, checked by identity.
        assertSame(EmptyArrays.EMPTY_INTS, big.hashes);
    }

    @Test public void sparseMapAndIndexedIterators() throws Exception {
        SparseArrayMap map = new SparseArrayMap();
        // size 2 makes the third key and value slot invisible, and the map holds itself as a
        // value.
        map.keys = new int[]{3, 9, 0}; map.values = new Object[]{"a", map, null}; map.size = 2;
        SparseArrayMap copy = (SparseArrayMap) map.clone();
        // map still prints key 3 afterwards, so clone gave the copy its own keys array.
        copy.keys[0] = 4;
        assertEquals("{3=a, 9=(this Map)}", map.toString());
        // Both iterators walk by index; next() past the end throws NoSuchElementException, and
        // remove() is unsupported.
        Iterator a = new IndexedIterator(new IndexedArray(new Object[]{"x"}));
        Iterator l = new IndexedIterator(new IndexedList(Arrays.asList("y", "z")));
        assertEquals("x", a.next()); assertFalse(a.hasNext());
        try { a.next(); fail(); } catch (NoSuchElementException expected) { }
        assertEquals("y", l.next());
        try { l.remove(); fail(); } catch (UnsupportedOperationException expected) { }
    }

    @Test public void numberParserBounds() {
        // Integer.MIN_VALUE parses and a leading '+' is accepted; one past Integer.MAX_VALUE, an
        // empty string, a lone sign, trailing text and a leading non-sign character all give null
        // rather than throwing.
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), NumberParser.parseInt("-2147483648"));
        assertEquals(Integer.valueOf(42), NumberParser.parseInt("+42"));
        for (String bad : new String[]{"2147483648", "", "-", "1x", "*1"}) assertNull(bad, NumberParser.parseInt(bad));
        // The long parser keeps the same bounds, accepting Long.MIN_VALUE and refusing one past
        // Long.MAX_VALUE.
        assertEquals(Long.valueOf(Long.MIN_VALUE), NumberParser.parseLong("-9223372036854775808"));
        assertNull(NumberParser.parseLong("9223372036854775808"));
    }

    @Test public void jobEndsReachTasksByKind() {
        CoroutineContextHolder job = new CoroutineContextHolder();
        Done plain = new Done(), reused = new Done(), awaited = new Done();
        CancellableTask task = new CancellableTask(plain);
        task.attachTo(job);
        ContinuationState state = new ContinuationState(reused);
        // Claiming the state before the job fails defers the cancel: reused stays unresumed and
        // release() hands the failure back.
        assertTrue(state.claim());
        new CancellableTask(state).attachTo(job);
        // Kind 2 wraps a continuation and kind 1 a function; on failure both receive the same
        // exception.
        job.attach(new ResumeTask(2, new ResumableContinuation(awaited)));
        Throwable[] seen = new Throwable[1];
        job.attach(new ResumeTask(1, (kotlin.jvm.functions.Function1<Throwable, Object>) e -> seen[0] = e));
        IOException boom = new IOException("boom");
        // fail returns true for a running job; on a completed job it returns false.
        assertTrue(job.fail(boom));
        assertSame(boom, ((Result.Failure) plain.result).exception);
        // A cancelled task has its parent handle cleared.
        assertNull(task.parentHandle);
        assertNull(reused.result);            // claimed: the cancel is postponed
        assertSame(boom, state.release());
        assertSame(boom, ((Result.Failure) awaited.result).exception);
        assertSame(boom, seen[0]);
        CoroutineContextHolder ok = new CoroutineContextHolder();
        Done value = new Done(), child = new Done();
        new CancellableTask(child).attachTo(ok);
        ok.complete("done");
        // A resume task attached after completion is resumed at once with "done", while the child
        // task is not resumed on normal completion.
        ok.attach(new ResumeTask(2, new ResumableContinuation(value)));
        assertEquals("done", value.result); assertNull(child.result);
        assertFalse(ok.fail(boom));
    }

    @Test public void continuationAdapterKinds() throws Throwable {
        ValueSink sink = new ValueSink();
        // Kind 0 forwards each value to a ValueSink; kind 2 keeps the first value in the
        // ObjectRef, then throws StopCollectingException owned by that adapter.
        new ContinuationAdapter(0, sink).emit("v", new Done());
        assertEquals(Collections.singletonList("v"), sink.values);
        Ref.ObjectRef<Object> first = new Ref.ObjectRef<>();
        ContinuationAdapter stopper = new ContinuationAdapter(2, first);
        try { stopper.emit("one", new Done()); fail(); } catch (StopCollectingException e) { assertSame(stopper, e.owner); }
        assertEquals("one", first.element);
        Continuation[] held = new Continuation[1];
        int[] reads = new int[1];
        // reads counts how often the state machine invokes its reader, which suspends and keeps
        // the continuation in held so the test can resume it.
        CoroutineStateMachine machine = new CoroutineStateMachine(c -> { reads[0]++; held[0] = (Continuation) c; return IntrinsicsKt.getCOROUTINE_SUSPENDED(); });
        new ContinuationAdapter(1, machine).emit(null, new Done());
        held[0].resumeWith("data");
        // Resuming with a value leaves a DataState holding it, while resuming with a
        // Result.Failure leaves a FailedState carrying the cause.
        assertEquals("data", ((DataState) machine.cache.currentState).value);
        machine.readState(true);
        held[0].resumeWith(new Result.Failure(new IOException("disk")));
        assertEquals("disk", ((FailedState) machine.cache.currentState).cause.getMessage());
        machine.cache.currentState = new TerminalState();
        new ContinuationAdapter(1, machine).emit(null, new Done());
        assertEquals(2, reads[0]);
    }

    @Test public void suspendBodiesResumeThroughTheirStates() {
        RegistryHolder registry = new RegistryHolder();
        Done got = new Done();
        // Looking up a missing key suspends; registering it resumes the waiting continuation with
        // 5, and later lookups return the value directly.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), registry.lookup("k", got));
        registry.register("k", 5);
        assertEquals(5, got.result);
        assertEquals(5, registry.lookup("k", new Done()));
        Done loaded = new Done();
        // Runnable::run loads inline, and the failure to find the library arrives as a
        // Result.Failure holding UnsatisfiedLinkError instead of being thrown.
        LibraryLoader loader = new LibraryLoader("no_such_library_rt", Runnable::run);
        loader.runSuspended(impl(loaded));
        assertTrue(((Result.Failure) loaded.result).exception instanceof UnsatisfiedLinkError);
    }

    @Test public void segmentsCountersAndRandom() {
        SemaphoreSegment first = new SemaphoreSegment(0, null, 0);
        SemaphoreSegment middle = new SemaphoreSegment(1, first, 0);
        SemaphoreSegment last = new SemaphoreSegment(2, middle, 0);
        // Once every slot of middle is cleared, its slots read as CLEARED and the assertions find
        // it unlinked, with first and last pointing at each other.
        for (int i = 0; i < middle.getSize(); i++) middle.clearSlot(i, null);
        assertSame(SegmentConfig.CLEARED, middle.slots.get(3));
        assertSame(last, first.next); assertSame(first, last.prev);
        assertTrue(middle.toString().startsWith("SemaphoreSegment[id=1"));
        SizedCounter counter = new SizedCounter();
        // The field updater increments a fresh counter from 0 to 1.
        assertEquals(1, SizedCounter.SIZE_UPDATER.incrementAndGet(counter));
        // The upper bound is exclusive, so 5..7 yields 5 or 6, and equal bounds throw
        // IllegalArgumentException.
        long n = new ThreadLocalRandomSource().nextLong(5, 7);
        assertTrue(n == 5 || n == 6);
        try { new ThreadLocalRandomSource().nextLong(3, 3); fail(); } catch (IllegalArgumentException expected) { }
    }

    @Test public void cryptoFactoryKindsAndServices() throws Exception {
        String[] names = {"DH", "RSA", "RSA", "HmacSHA256", "SHA-256", "SHA256withRSA"};
        Class[] types = {javax.crypto.KeyAgreement.class, java.security.KeyFactory.class, java.security.KeyPairGenerator.class,
                javax.crypto.Mac.class, java.security.MessageDigest.class, java.security.Signature.class};
        for (int k = 0; k < 6; k++) {
            // Kinds 0 to 5 produce KeyAgreement, KeyFactory, KeyPairGenerator, Mac, MessageDigest
            // and Signature in that order; each throws NoSuchAlgorithmException for an unknown
            // name.
            AlgorithmFactory f = new CryptoFactory(k);
            assertTrue(types[k].isInstance(f.createAlgorithm(names[k], null)));
            try { f.createAlgorithm("NoSuch", null); fail(); } catch (NoSuchAlgorithmException expected) { }
        }
        AlgorithmFactory codec = new VpnBridgeCodec(0);
        assertTrue(codec.createAlgorithm("AES/GCM/NoPadding", null) instanceof javax.crypto.Cipher);
        try { codec.createCipher("NoSuch/CBC/NoPadding", null); fail(); } catch (NoSuchAlgorithmException expected) { }
        // The shared encryption service comes back as is. The codec is returned with mode 0 unless
        // the restricted flag is set, in which case the result is null, and an unrelated class
        // also gets null; the finally block resets the flag so later tests see it unset.
        assertSame(EncryptionServices.encryptionService, CryptoFactory.provideService(EncryptionService.class));
        assertEquals(0, ((VpnBridgeCodec) CryptoFactory.provideService(VpnBridgeCodec.class)).mode);
        FeatureFlags.instance.restricted.set(true);
        try { assertNull(CryptoFactory.provideService(VpnBridgeCodec.class)); } finally { FeatureFlags.instance.restricted.set(false); }
        assertNull(CryptoFactory.provideService(String.class));
    }

    @Test public void installLogsAndSummaries() {
        ShadowLog.clear();
        new CryptoFactory(0).logResult(1, null);
        IOException io = new IOException();
        ((InstallResultListener) new CryptoFactory(3)).logResult(7, io);
        new CryptoFactory(20).logResult(2, null);
        new CryptoFactory(0).logCompressedDiagnostic();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        // Four calls give three ProfileInstaller entries: the call on CryptoFactory(20) adds none,
        // and the listener call keeps the IOException as the entry's throwable.
        assertEquals(3, logs.size());
        assertEquals("RESULT_INSTALL_SUCCESS", logs.get(0).msg);
        assertSame(io, logs.get(1).throwable);
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(2).msg);
        Context ctx = RuntimeEnvironment.getApplication();
        // A preference without a value is summarised as "Not set"; a list shows the entry matching
        // its value ("bypass" gives "Bypass LAN"), and a text preference shows its text.
        assertEquals("Not set", new CryptoFactory(0).provideSummary(new ListPreference(ctx)).toString());
        assertEquals("Not set", ((SummaryProvider) new VpnBridgeCodec(0)).provideSummary(new EditTextPreference(ctx)).toString());
        ListPreference list = new ListPreference(ctx);
        list.setEntries(new CharSequence[]{"Global", "Bypass LAN"});
        list.setEntryValues(new CharSequence[]{"global", "bypass"});
        list.setValue("bypass");
        assertEquals("Bypass LAN", new CryptoFactory(0).provideSummary(list).toString());
        EditTextPreference text = new EditTextPreference(ctx);
        text.setText("1.1.1.1");
        assertEquals("1.1.1.1", ((SummaryProvider) new VpnBridgeCodec(0)).provideSummary(text).toString());
    }

    /**
     * Writes a zip with one byte per named entry; the lookups below go only by entry names.
     */
    static File apk(File dir, String name, String... entries) throws IOException {
        File f = new File(dir, name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) { z.putNextEntry(new ZipEntry(e)); z.write(1); z.closeEntry(); }
        }
        return f;
    }

    @Test public void nativeLibrariesInApks() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = ctx.getCacheDir();
        ctx.getApplicationInfo().sourceDir = apk(dir, "base.apk", "lib/x86/libfoo.so", "classes.dex").getPath();
        ctx.getApplicationInfo().splitSourceDirs = new String[]{apk(dir, "split.apk", "lib/arm64-v8a/libfoo.so").getPath(), new File(dir, "gone.apk").getPath()};
        // gone.apk doesn't exist, yet the count is 3 because all listed paths are returned.
        assertEquals(3, VpnBridgeCodec.getApkPaths(ctx).length);
        // ABIs are gathered from the base and the split, and the missing split is tolerated.
        assertEquals(new HashSet<>(Arrays.asList("x86", "arm64-v8a")), new HashSet<>(Arrays.asList(VpnBridgeCodec.listLibraryAbis(ctx, "libfoo.so"))));
        io.sentry.internal.debugmeta.b hit = VpnBridgeCodec.findNativeLibrary(ctx, new String[]{"arm64-v8a", "x86"}, "libfoo.so", new LibraryLoader("foo", Runnable::run));
        // The x86 entry of base.apk is returned although arm64-v8a comes first in the ABI list.
        assertEquals("lib/x86/libfoo.so", ((ZipEntry) hit.f).getName());
        ((ZipFile) hit.e).close();
        // No APK has a mips entry, so the lookup returns null.
        assertNull(VpnBridgeCodec.findNativeLibrary(ctx, new String[]{"mips"}, "libfoo.so", new LibraryLoader("foo", Runnable::run)));
        byte[] data = {1, 2, 3};
        // Copying 2 bytes from offset 2 of {1,2,3} gives {3,0} with mode 17, padding past the end
        // with zero, while mode 19 throws instead.
        assertArrayEquals(new byte[]{3, 0}, new VpnBridgeCodec(17).copyBytes(data, 2, 2));
        try { new VpnBridgeCodec(19).copyBytes(data, 2, 2); fail(); } catch (IndexOutOfBoundsException expected) { }
    }

    @Test public void batchesStreamsAndStatus() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "fonts"); dir.mkdirs();
        FileStreamAdapter out = new FileStreamAdapter(new FileOutputStream(new File(dir, "a.bin")));
        out.write(new byte[]{4, 5}, 0, 2);
        out.close();
        out.write(6);                         // close left the file open
        out.stream.close();
        // The passed code 9 comes back unchanged, along with the file's three bytes: two from the
        // array write and one written after close().
        BatchResult one = (BatchResult) new BatchCallable("fonts", ctx, new ItemData("a.bin"), 9, 0).call();
        assertEquals(9, one.code);
        assertArrayEquals(new byte[]{4, 5, 6}, one.contents.get(0));
        // A missing item gives MISSING, a list holding a non-item gives FAILED, and a null list
        // throws NullPointerException.
        assertEquals(BatchResult.MISSING, ((BatchResult) new BatchCallable("fonts", ctx, new ItemData("b"), 9, 0).call()).status);
        ArrayList bad = new ArrayList(Collections.singletonList("not an item"));
        assertEquals(BatchResult.FAILED, ((BatchResult) new BatchCallable("fonts", ctx, bad, 9, 1).call()).status);
        try { new BatchCallable("fonts", ctx, null, 9, 0).call(); fail(); } catch (NullPointerException expected) { }
        // After the underlying stream is closed, writes fail with an IOException.
        try { out.write(new byte[1], 0, 1); fail(); } catch (Exception e) { assertTrue(e instanceof IOException); }
        assertEquals(1, ServiceStatus.ENABLED.getNumber());
        // ENABLED maps to 1, while UNRECOGNIZED has no number and throws IllegalArgumentException.
        try { ServiceStatus.UNRECOGNIZED.getNumber(); fail(); } catch (IllegalArgumentException expected) { }
    }
}
