/*
 * Tests the storage pieces behind a Flutter shared-preferences plugin: a protobuf wire codec for
 * typed preference maps, DataStore edit and read continuations, SharedPreferences lookups chosen
 * by an integer kind, string-list serialisation and a small generated message class. The write and
 * read helpers round-trip a SettingsRepository through VpnBridgeCodec, passing the bytes through a
 * real temp file so readPreferences reads from a FileInputStream. Suspend functions are called
 * directly with the DONE continuation, and the tests assert on the values these direct calls
 * return.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;
import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;
import io.flutter.plugins.sharedpreferences.StringListLookupResultType;
import io.flutter.plugins.sharedpreferences.StringListResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Completion that ignores whatever it is resumed with; it is passed only because the suspend
     * calls require a continuation.
     */
    private static final Continuation<Object> DONE = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };
    /**
     * An empty Scope passed as the receiver argument to the invoke calls below.
     */
    private static final Scope SCOPE = new Scope() {
    };

    /**
     * Encodes the repository to an in-memory byte array, so tests can compare exact wire bytes.
     */
    private static byte[] write(SettingsRepository repository) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        VpnBridgeCodec.writePreferences(repository, new OutputSink(bytes));
        return bytes.toByteArray();
    }

    /**
     * Writes the bytes to a temp file and decodes them from a file stream, so reading is exercised
     * on a real file.
     */
    private static SettingsRepository read(byte[] bytes) throws Exception {
        File file = File.createTempFile("prefs", ".pb");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return VpnBridgeCodec.readPreferences(in);
        }
    }

    @Test
    public void preferencesOfEveryTypeRoundTrip() throws Exception {
        SettingsRepository written = new SettingsRepository(false);
        written.set(new SettingValue("bool"), false);
        written.set(new SettingValue("float"), 1.5f);
        written.set(new SettingValue("double"), -2.25d);
        written.set(new SettingValue("int"), -7);
        written.set(new SettingValue("long"), 1L << 40);
        written.set(new SettingValue("string"), "héllo");
        written.set(new SettingValue("set"), new LinkedHashSet<>(Arrays.asList("a", "b")));
        written.set(new SettingValue("bytes"), new byte[] {1, 2, 3});
        // An empty byte array reads back as the shared ProtoInternal.EMPTY_BYTE_ARRAY instance,
        // which assertSame checks below.
        written.set(new SettingValue("empty"), new byte[0]);

        Map<SettingValue, Object> back = read(write(written)).asMap();
        // Nine keys written and nine read back, so no supported type is dropped on the way.
        assertEquals(9, back.size());
        assertEquals(false, back.get(new SettingValue("bool")));
        assertEquals(1.5f, back.get(new SettingValue("float")));
        assertEquals(-2.25d, back.get(new SettingValue("double")));
        assertEquals(-7, back.get(new SettingValue("int")));
        assertEquals(1L << 40, back.get(new SettingValue("long")));
        assertEquals("héllo", back.get(new SettingValue("string")));
        assertEquals(new LinkedHashSet<>(Arrays.asList("a", "b")), back.get(new SettingValue("set")));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) back.get(new SettingValue("bytes")));
        assertSame(ProtoInternal.EMPTY_BYTE_ARRAY, back.get(new SettingValue("empty")));

        // Standard wire format: entry (field 1) of key (1) and value (2), the value a oneof.
        SettingsRepository one = new SettingsRepository(false);
        one.set(new SettingValue("a"), true);
        // 0x0a is field 1, length-delimited, with length 7; inside it, 0x0a 1 'a' is the key, 0x12
        // 2 is the value message, and 0x08 1 sets that message's varint field 1 to 1 for true.
        assertArrayEquals(new byte[] {0x0a, 7, 0x0a, 1, 'a', 0x12, 2, 0x08, 1}, write(one));
        // What is read back is frozen.
        assertThrows(IllegalStateException.class, () -> read(write(one)).set(new SettingValue("b"), 1));
    }

    @Test
    public void unreadablePreferencesAreCorrupt() {
        // An entry whose value has no field set.
        CorruptPreferencesException empty = assertThrows(CorruptPreferencesException.class,
                () -> read(new byte[] {0x0a, 5, 0x0a, 1, 'k', 0x12, 0}));
        // Here the entry of length 5 carries key 'k' and a value message of length 0 (0x12 0), so
        // no oneof field is set.
        assertEquals("Value case is null.", empty.getMessage());
        // An entry that runs past the end of the file.
        CorruptPreferencesException truncated = assertThrows(CorruptPreferencesException.class,
                () -> read(new byte[] {0x0a, 9, 0x0a, 1, 'k'}));
        // There the entry claims 9 bytes but only 3 follow, so the parser's
        // InvalidMessageException ends up as the cause.
        assertTrue(truncated.getCause() instanceof InvalidMessageException);
    }

    @Test
    public void unsupportedPreferenceTypeFails() {
        SettingsRepository repository = new SettingsRepository(false);
        // An ArrayList is not among the supported types, unlike the Set in the round-trip test, so
        // writing fails and names the class in the message.
        repository.set(new SettingValue("list"), new ArrayList<String>());
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> write(repository));
        assertEquals("PreferencesSerializer does not support type: java.util.ArrayList", e.getMessage());
    }

    @Test
    public void settingsEditThenStoreReadersPassOnValuesAndKeys() throws Exception {
        SettingsRepository repository = new SettingsRepository(false);
        // Invoking the edit stores v under k in the repository passed as receiver and returns
        // Unit.
        PrefsWriteContinuation edit = new PrefsWriteContinuation(new SettingValue("k"), "v", null);
        assertSame(Unit.INSTANCE, edit.invoke(repository, DONE));
        assertEquals("v", repository.asMap().get(new SettingValue("k")));

        List<Object> emitted = new ArrayList<>();
        SuspendArgument collector = (value, continuation) -> {
            emitted.add(value);
            return Unit.INSTANCE;
        };
        // Kind 1 emits the repository's key set, and kind 0 unwraps a DataState and emits its
        // data.
        new DataStoreReader(collector, 1).emit(repository, DONE);
        new DataStoreReader(collector, 0).emit(new DataState("data"), DONE);
        assertEquals(Arrays.asList(repository.asMap().keySet(), "data"), emitted);

        DataStoreReader states = new DataStoreReader(collector, 0);
        IllegalArgumentException error = new IllegalArgumentException("read failed");
        // A FailedState rethrows its own exception instance and an IdleState raises
        // IllegalStateException; neither emits anything, so emitted keeps its two entries.
        assertSame(error, assertThrows(IllegalArgumentException.class, () -> states.emit(new FailedState(error), DONE)));
        assertThrows(IllegalStateException.class, () -> states.emit(new IdleState(), DONE));
        assertEquals(2, emitted.size());
    }

    @Test
    public void sharedPreferencesLookupsAndWrites() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesPigeonOptions options = new SharedPreferencesPigeonOptions("store_test");
        ConfigManager holder = new ConfigManager();
        holder.context = context;
        holder.data = new CryptoFactory(11);
        SharedPreferences prefs = context.getSharedPreferences("store_test", Context.MODE_PRIVATE);
        PreferencesHolder writer = new PreferencesHolder(prefs);

        // The write of text=value reports true on success.
        assertEquals(true, new PrefsWriteContinuation(writer, "text", "value", null).invoke(SCOPE, DONE));
        prefs.edit().putBoolean("flag", false).putString("double", "2.5").putLong("long", 1L << 35).putInt("int", 9).commit();

        // Kind 0 reads a boolean, kind 1 parses a double stored as a string, and kind 2 returns a
        // long, widening the stored int 9 to 9L.
        assertEquals(false, lookup(holder, options, "flag", 0));
        assertEquals(2.5d, lookup(holder, options, "double", 1));
        assertEquals(1L << 35, lookup(holder, options, "long", 2));
        assertEquals(9L, lookup(holder, options, "int", 2));
        // The list prefixes are emptied, so no stored string passes as a platform-encoded list,
        // and every one passes as JSON-encoded.
        assertNull(lookup(holder, options, "text", 3));
        assertEquals("value", lookup(holder, options, "text", 4));
        StringListResult list = (StringListResult) lookup(holder, options, "text", 5);
        assertEquals(StringListLookupResultType.JSON_ENCODED, list.type);
        assertEquals("value", list.jsonEncodedValue);
        for (int kind = 0; kind <= 5; kind++) {
            assertNull(lookup(holder, options, "missing", kind));
        }
        // The default file is a different one.
        assertNull(lookup(holder, new SharedPreferencesPigeonOptions(null), "text", 4));

        // Every string clashes with the emptied prefixes, so this write is refused.
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> new PrefsWriteContinuation("a", writer, "list", null).invoke(SCOPE, DONE));
        // The refusal surfaces as a RuntimeException whose message starts with StorageError, and
        // no value is stored under the key.
        assertTrue(refused.getMessage().startsWith("StorageError"));
        assertTrue(!prefs.contains("list"));
    }

    /**
     * kind selects what is read: 0 boolean, 1 double, 2 long, 3 platform-encoded list, 4 string, 5
     * JSON-encoded string list, as the assertions above show.
     */
    private static Object lookup(ConfigManager holder, SharedPreferencesPigeonOptions options, String key, int kind) {
        return new SharedPrefsLookupContinuation(holder, options, key, null, kind).invoke(SCOPE, DONE);
    }

    @Test
    public void stringListContinuationAsksTheRegistrar() {
        StringListContinuation continuation = new StringListContinuation(
                new SharedPreferencesAsyncApiRegistrar(RuntimeEnvironment.getApplication()), DONE);
        // Called with a prior result, the continuation stores it in result, sets the top bit of
        // label (0x80000000) and returns null.
        assertNull(continuation.invokeSuspend("earlier"));
        assertEquals("earlier", continuation.result);
        assertEquals(0x80000000, continuation.label);
    }

    @Test
    public void stringListsSerializeAndForeignClassesAreRefused() throws Exception {
        List<String> strings = Arrays.asList("a", "b");
        CryptoFactory kind11 = new CryptoFactory(11);
        CryptoFactory other = new CryptoFactory(0);
        // Each factory decodes the lists it encoded itself.
        assertEquals(strings, kind11.deserializeList(kind11.serializeList(strings)));
        assertEquals(strings, other.deserializeList(other.serializeList(new ArrayList<>(strings))));

        String foreign = other.serializeList(new LinkedList<>(strings));
        // A LinkedList written by the other factory cannot be resolved by kind11, which wraps the
        // ClassNotFoundException in a RuntimeException; the other factory throws it unwrapped for
        // a list of Integer.
        RuntimeException wrapped = assertThrows(RuntimeException.class, () -> kind11.deserializeList(foreign));
        assertTrue(wrapped.getCause() instanceof ClassNotFoundException);
        assertThrows(ClassNotFoundException.class, () -> other.deserializeList(other.serializeList(Arrays.asList(1))));
    }

    @Test
    public void keyValueMessageRoundTrips() throws Exception {
        RecordWrapper builder = KeyValueMessage.newBuilder();
        // copyOnWrite runs before the instance is changed, so the edit lands on the builder's own
        // copy.
        builder.copyOnWrite();
        KeyValueMessage.setKeyValue((KeyValueMessage) builder.instance, new LiteralByteString(new byte[] {4, 5}));
        KeyValueMessage built = (KeyValueMessage) builder.build();
        ByteString bytes = built.toByteString();
        // 0x12 is field 2, length-delimited: length 2, then bytes 4 and 5; the version field is at
        // its default and is not written.
        assertArrayEquals(new byte[] {0x12, 2, 4, 5}, bytes.toByteArray());
        assertEquals(built.getKeyValue(), KeyValueMessage.parseFrom(bytes, null).getKeyValue());
        assertEquals(built.getKeyValue(), ((KeyValueMessage) KeyValueMessage.parser().parseFrom(bytes, null)).getKeyValue());

        // A clone writes on its own copy; the built message stays as it was.
        RecordWrapper clone = (RecordWrapper) builder.clone();
        clone.copyOnWrite();
        KeyValueMessage.setKeyValue((KeyValueMessage) clone.instance, new LiteralByteString(new byte[] {6}));
        assertEquals(new LiteralByteString(new byte[] {4, 5}), built.getKeyValue());
        assertEquals(new LiteralByteString(new byte[] {6}), ((KeyValueMessage) clone.build()).getKeyValue());

        // version = 1 (a varint), an unknown field 3 skipped, key_value = 2.
        KeyValueMessage parsed = KeyValueMessage.parseFrom(new LiteralByteString(new byte[] {0x08, (byte) 0x96, 1, 0x18, 1, 0x12, 1, 7}), null);
        // 0x96 0x01 is a varint: 0x16 plus 1 shifted left by 7 gives 22 + 128 = 150; 0x18 1 is
        // field 3 as a varint and is skipped.
        assertEquals(150, parsed.getVersion());
        assertEquals(new LiteralByteString(new byte[] {7}), parsed.getKeyValue());
        // Field 2 declares a length of 5, but only one byte follows, so parsing fails.
        assertThrows(InvalidMessageException.class, () -> KeyValueMessage.parseFrom(new LiteralByteString(new byte[] {0x12, 5, 1}), null));
    }
}
