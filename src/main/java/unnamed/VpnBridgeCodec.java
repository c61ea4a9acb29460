/*
 * Collects several helpers behind one class, whose int mode changes behavior only in copyBytes.
 * The instance methods form a JSON codec over UTF-8 ByteBuffers: a method call travels as an
 * object with method and args, a result as a one-element array, and an error as a longer array
 * that decodeEnvelope turns into ErrorEnvelopeException. Static helpers convert a preferences
 * proto to and from a SettingsRepository and delete GlyphSpans around a caret. Others scan the
 * app's APKs for native libraries and keep a review-session record in one JSON file;
 * refreshSession computes a new state but never writes it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.tarasovmobile.ccvpn.CCVpnService;
import com.tarasovmobile.ccvpn.R;

import io.flutter.plugin.common.MethodCall;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VpnBridgeCodec implements CallCodec, EnvelopeCodec, MessageReceiver, SummaryProvider, AlgorithmFactory {
    /**
     * There is one shared instance per listed mode value; 9 has none, and 24 comes only from the
     * ModeToken constructor.
     */
    public static final VpnBridgeCodec instance = new VpnBridgeCodec(0);
    public static final VpnBridgeCodec KIND_1 = new VpnBridgeCodec(1);
    public static final VpnBridgeCodec KIND_2 = new VpnBridgeCodec(2);
    public static final VpnBridgeCodec KIND_3 = new VpnBridgeCodec(3);
    public static final VpnBridgeCodec KIND_4 = new VpnBridgeCodec(4);
    public static final VpnBridgeCodec KIND_5 = new VpnBridgeCodec(5);
    public static final VpnBridgeCodec KIND_6 = new VpnBridgeCodec(6);
    public static final VpnBridgeCodec KIND_7 = new VpnBridgeCodec(7);
    public static final VpnBridgeCodec KIND_8 = new VpnBridgeCodec(8);
    public static final VpnBridgeCodec KIND_10 = new VpnBridgeCodec(10);
    public static final VpnBridgeCodec KIND_11 = new VpnBridgeCodec(11);
    public static final VpnBridgeCodec KIND_12 = new VpnBridgeCodec(12);
    public static final VpnBridgeCodec KIND_13 = new VpnBridgeCodec(13);
    /**
     * Read only by copyBytes in this class, and fixed for the life of the instance.
     */
    public final int mode;

    public VpnBridgeCodec(ModeToken token) {
        // The token is ignored, so this constructor always gives mode 24.
        this.mode = 24;
    }

    public VpnBridgeCodec(int mode) {
        this.mode = mode;
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        // A success reply is a one-element JSON array, the shape decodeEnvelope unwraps back to
        // the bare value.
        JSONArray wrapped = new JSONArray().put(JsonValues.wrap(result));
        if (wrapped == null) {
            return null;
        }
        Object json = JsonValues.wrap(wrapped);
        // A String is quoted so the buffer holds a JSON string literal rather than bare text; any
        // other value is serialized with toString.
        if (json instanceof String) {
            Utf8Codec.INSTANCE.getClass();
            return Utf8Codec.encode(JSONObject.quote((String) json));
        }
        Utf8Codec.INSTANCE.getClass();
        return Utf8Codec.encode(json.toString());
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        try {
            JSONObject jSONObject = new JSONObject();
            // decodeMethodCall reads these same two keys, so renaming either breaks the round
            // trip.
            jSONObject.put("method", call.method);
            jSONObject.put("args", JsonValues.wrap(call.arguments));
            Object json = JsonValues.wrap(jSONObject);
            if (json instanceof String) {
                Utf8Codec.INSTANCE.getClass();
                return Utf8Codec.encode(JSONObject.quote((String) json));
            }
            Utf8Codec.INSTANCE.getClass();
            return Utf8Codec.encode(json.toString());
        } catch (JSONException e) {
            // JSON failures surface as IllegalArgumentException, the same type the decode paths
            // here throw.
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info, ProgressInfo progressInfo) {
    }

    /**
     * Parses the proto and copies each entry into a mutable SettingsRepository, choosing the
     * setter by value case. It then returns a new repository built on a LinkedHashMap copy of the
     * result. Any Throwable, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public static SettingsRepository readPreferences(FileInputStream input) {
        try {
            PreferenceMapProto preferenceMap;
            try {
                if (false) {
                    throw (InvalidMessageException) null;
                }
                preferenceMap = PreferenceMapProto.parseFrom(input);
            } catch (InvalidMessageException e) {
                // A malformed stream is reported as CorruptPreferencesException, so callers see
                // one error type for bad data.
                throw new CorruptPreferencesException("Unable to parse preferences proto.", e);
            }

            PreferencePair[] noExtensions = new PreferencePair[0];
            SettingsRepository settingsRepository = new SettingsRepository(false);
            PreferencePair[] pairs = Arrays.copyOf(noExtensions, 0);
            settingsRepository.ensureMutable();
            if (pairs.length > 0) {
                PreferencePair first = pairs[0];
                throw null;
            }

            Map protoData = preferenceMap.getPreferences();
            protoData.getClass();

            for (Map.Entry entry : (Set<Map.Entry>) protoData.entrySet()) {
                String key = (String) entry.getKey();
                PreferenceValueProto protoValue = (PreferenceValueProto) entry.getValue();
                key.getClass();
                protoValue.getClass();

                int valueCase = protoValue.getValueCase();
                // A value case of 0 goes straight to -1 and is reported as corrupt without
                // consulting the ordinal table; other cases are translated through
                // ValueCaseMapping before dispatch.
                switch (valueCase == 0 ? -1 : ValueCaseMapping.ordinals[ValueCases.indexOf(valueCase)]) {
                    case -1:
                        throw new CorruptPreferencesException("Value case is null.", null);
                    case 1: settingsRepository.set(new SettingValue(key), protoValue.getBoolean()); break;
                    case 2: settingsRepository.set(new SettingValue(key), protoValue.getFloat()); break;
                    case 3: settingsRepository.set(new SettingValue(key), protoValue.getDouble()); break;
                    case 4: settingsRepository.set(new SettingValue(key), protoValue.getInteger()); break;
                    case 5: settingsRepository.set(new SettingValue(key), protoValue.getLong()); break;
                    case 6: settingsRepository.set(new SettingValue(key), protoValue.getString()); break;
                    case 7: {
                        SettingValue stringsKey = new SettingValue(key);
                        ProtoStringList strings = protoValue.getStringSet().getStrings();
                        strings.getClass();
                        settingsRepository.set(stringsKey, CollectionUtils.toSet(strings));
                        break;
                    }
                    case 8: {
                        SettingValue bytesKey = new SettingValue(key);
                        ByteString bytes = protoValue.getBytes();
                        int size = bytes.size();
                        byte[] bytesArray;
                        if (size == 0) {
                            // An empty byte string reuses the shared empty array instead of
                            // allocating one.
                            bytesArray = ProtoInternal.EMPTY_BYTE_ARRAY;
                        } else {
                            bytesArray = new byte[size];
                            bytes.copyTo(bytesArray, size);
                        }
                        settingsRepository.set(bytesKey, bytesArray);
                        break;
                    }
                    case 9:
                        // Case 9 is rejected as corruption, so one such entry fails the whole read
                        // rather than being skipped.
                        throw new CorruptPreferencesException("Value not set.", null);
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
            }
            Map values = settingsRepository.asMap();
            // The result is built from a copy, so later changes to the working repository do not
            // reach the returned one.
            LinkedHashMap copiedValues = new LinkedHashMap<>(values);
            return new SettingsRepository(copiedValues, true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Serializes a SettingsRepository into a PreferenceMapProto keyed by each setting's name and
     * writes it to out. Value types are tested in the order shown, and a value is encoded by the
     * first check it passes.
     */
    public static Unit writePreferences(Object value, OutputSink out) {
        Map preferences = ((SettingsRepository) value).asMap();
        BaseWrapper protoBuilder = PreferenceMapProto.newBuilder();

        for (Map.Entry entry : (Set<Map.Entry>) preferences.entrySet()) {
            SettingValue key = (SettingValue) entry.getKey();
            Object rawValue = entry.getValue();
            String keyStr = key.name;

            PreferenceValueProto finalProtoValue;
            if (rawValue instanceof Boolean) {
                BaseWrapper builder = PreferenceValueProto.newBuilder();
                boolean b = (Boolean) rawValue;
                // copyOnWrite comes before every direct write to builder.instance; each branch
                // below keeps that order.
                builder.copyOnWrite();
                PreferenceValueProto.setBoolean((PreferenceValueProto) builder.instance, b);
                finalProtoValue = (PreferenceValueProto) builder.build();
            } else if (rawValue instanceof Float) {
                BaseWrapper builder = PreferenceValueProto.newBuilder();
                float f = (Float) rawValue;
                builder.copyOnWrite();
                PreferenceValueProto.setFloat((PreferenceValueProto) builder.instance, f);
                finalProtoValue = (PreferenceValueProto) builder.build();
            } else if (rawValue instanceof Double) {
                BaseWrapper builder = PreferenceValueProto.newBuilder();
                double d = (Double) rawValue;
                builder.copyOnWrite();
                PreferenceValueProto.setDouble((PreferenceValueProto) builder.instance, d);
                finalProtoValue = (PreferenceValueProto) builder.build();
            } else if (rawValue instanceof Integer) {
                BaseWrapper builder = PreferenceValueProto.newBuilder();
                int i = (Integer) rawValue;
                builder.copyOnWrite();
                PreferenceValueProto.setInteger((PreferenceValueProto) builder.instance, i);
                finalProtoValue = (PreferenceValueProto) builder.build();
            } else if (rawValue instanceof Long) {
                BaseWrapper builder = PreferenceValueProto.newBuilder();
                long l = (Long) rawValue;
                builder.copyOnWrite();
                PreferenceValueProto.setLong((PreferenceValueProto) builder.instance, l);
                finalProtoValue = (PreferenceValueProto) builder.build();
            } else if (rawValue instanceof String) {
                BaseWrapper builder = PreferenceValueProto.newBuilder();
                String s = (String) rawValue;
                builder.copyOnWrite();
                PreferenceValueProto.setString((PreferenceValueProto) builder.instance, s);
                finalProtoValue = (PreferenceValueProto) builder.build();
            } else if (rawValue instanceof Set<?>) {
                BaseWrapper builder = PreferenceValueProto.newBuilder();
                BaseWrapper strBuilder = StringSetProto.newBuilder();
                Set<?> set = (Set<?>) rawValue;
                strBuilder.copyOnWrite();
                // Sets are stored as string sets, so their elements must be Strings.
                StringSetProto.addAllStrings((StringSetProto) strBuilder.instance, (Set<String>) set);

                builder.copyOnWrite();
                PreferenceValueProto.setStringSet((PreferenceValueProto) builder.instance, (StringSetProto) strBuilder.build());
                finalProtoValue = (PreferenceValueProto) builder.build();
            } else if (rawValue instanceof byte[]) {
                BaseWrapper builder = PreferenceValueProto.newBuilder();
                byte[] bArr = (byte[]) rawValue;
                ByteString bytesContent = ByteString.copyFrom(bArr, 0, bArr.length);
                builder.copyOnWrite();
                PreferenceValueProto.setBytes((PreferenceValueProto) builder.instance, bytesContent);
                finalProtoValue = (PreferenceValueProto) builder.build();
            } else {
                // A value of any other type goes to Diagnostics.fail and null is returned; a null
                // value throws from getClass() first. Either way nothing has reached out yet,
                // because writing starts only after the loop.
                Diagnostics.fail("PreferencesSerializer does not support type: ".concat(rawValue.getClass().getName()));
                return null;
            }

            protoBuilder.copyOnWrite();
            Map<String, PreferenceValueProto> dest = PreferenceMapProto.mutablePreferences((PreferenceMapProto) protoBuilder.instance);
            // Entries are put by name, so a later key with the same name replaces an earlier one.
            dest.put(keyStr, finalProtoValue);
        }

        MessageLite finalProto = (PreferenceMapProto) protoBuilder.build();

        int size = finalProto.getSerializedSize(null);
        Logger logger = ProtoOutputWriter.LOGGER;
        // The writer's buffer is the serialized size capped at 4096: a 100-byte map gets a
        // 100-byte buffer, a 10000-byte map a 4096-byte one.
        ProtoOutputWriter outdef = new ProtoOutputWriter(out, size > 4096 ? 4096 : size);
        finalProto.writeTo(outdef);
        if (outdef.position > 0) {
            outdef.flush();
        }

        return Unit.INSTANCE;
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message) {
        // Builds a four-element array: the literal error, the code, JSON null and the message.
        JSONArray wrapped = new JSONArray().put("error").put(JsonValues.wrap(code)).put(JSONObject.NULL).put(JsonValues.wrap(message));
        if (wrapped == null) {
            return null;
        }
        Object json = JsonValues.wrap(wrapped);
        if (json instanceof String) {
            Utf8Codec.INSTANCE.getClass();
            return Utf8Codec.encode(JSONObject.quote((String) json));
        }
        Utf8Codec.INSTANCE.getClass();
        return Utf8Codec.encode(json.toString());
    }

    @Override
    public ByteBuffer encodeDetailedErrorEnvelope(String code, String message, Object details) {
        // This three-element code, message, details layout is the error shape decodeEnvelope turns
        // back into an ErrorEnvelopeException.
        JSONArray wrapped = new JSONArray().put(code).put(JsonValues.wrap(message)).put(JsonValues.wrap(details));
        if (wrapped == null) {
            return null;
        }
        Object json = JsonValues.wrap(wrapped);
        if (json instanceof String) {
            Utf8Codec.INSTANCE.getClass();
            return Utf8Codec.encode(JSONObject.quote((String) json));
        }
        Utf8Codec.INSTANCE.getClass();
        return Utf8Codec.encode(json.toString());
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer buffer) {
        try {
            Object parsed = null;
            // A null buffer skips parsing and ends in the Invalid method call: null error below.
            if (buffer != null) {
                try {
                    Utf8Codec.INSTANCE.getClass();
                    JSONTokener jSONTokener = new JSONTokener(Utf8Codec.decode(buffer));
                    parsed = jSONTokener.nextValue();
                    // Only one JSON value is accepted; any content left after it is rejected.
                    if (jSONTokener.more()) {
                        throw new IllegalArgumentException("Invalid JSON");
                    }
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Invalid JSON", e);
                }
            }
            if (parsed instanceof JSONObject) {
                JSONObject object = (JSONObject) parsed;
                // get throws JSONException when method is absent, which the outer catch reports as
                // Invalid JSON; opt leaves a missing args as null.
                Object method = object.get("method");
                Object args = object.opt("args");
                // An explicit JSON null in args is passed on as Java null, the same as absent
                // args.
                Object arguments = args != JSONObject.NULL ? args : null;
                if (method instanceof String) {
                    return new MethodCall((String) method, arguments);
                }
            }
            throw new IllegalArgumentException("Invalid method call: " + parsed);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public Object decodeEnvelope(ByteBuffer buffer) {
        try {
            Object parseJsonEnv;
            try {
                Utf8Codec.INSTANCE.getClass();
                JSONTokener jSONTokener = new JSONTokener(Utf8Codec.decode(buffer));
                parseJsonEnv = jSONTokener.nextValue();
                if (jSONTokener.more()) {
                    throw new IllegalArgumentException("Invalid JSON");
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Invalid JSON", e);
            }
            if (parseJsonEnv instanceof JSONArray) {
                JSONArray array = (JSONArray) parseJsonEnv;
                // A one-element array is a success, and its value is returned with JSON null
                // mapped to null.
                if (array.length() == 1) {
                    Object parseJsonValue = array.opt(0);
                    if (parseJsonValue == JSONObject.NULL) {
                        return null;
                    }
                    return parseJsonValue;
                }
                // Three elements form an error: code must be a String and message a String or
                // null, or else it falls through to Invalid envelope. For example, E1, boom, null
                // throws ErrorEnvelopeException with code E1, message boom and null details.
                if (array.length() == 3) {
                    Object code = array.get(0);
                    Object message = array.opt(1);
                    if (message == JSONObject.NULL) {
                        message = null;
                    }
                    Object details = array.opt(2);
                    if (details == JSONObject.NULL) {
                        details = null;
                    }
                    if (code instanceof String && (message == null || message instanceof String)) {
                        throw new ErrorEnvelopeException((String) code, (String) message, details);
                    }
                }
            }
            throw new IllegalArgumentException("Invalid envelope: " + parseJsonEnv);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public void skipMessage(ByteBuffer byteBuffer, ReplyCallback reply) {
        Utf8Codec.INSTANCE.getClass();
        Utf8Codec.decode(byteBuffer);
    }

    /**
     * Widens a range around a collapsed caret by maxUnicodeGlyphDelta before it and
     * minUnicodeGlyphDelta after it. It deletes only if GlyphSpans overlap that range, stretched
     * to cover those spans whole. It returns false without editing for a null editable, a negative
     * count, no selection, or a selection longer than a caret.
     */
    public static boolean deleteSpansAroundCursor(BatchEditConnection editableView, Editable editable, int maxUnicodeGlyphDelta, int minUnicodeGlyphDelta, boolean includeSurrogatePairsAsSingleGlyph) {
        if (editable == null || maxUnicodeGlyphDelta < 0 || minUnicodeGlyphDelta < 0) {
            return false;
        }
        int startSel = Selection.getSelectionStart(editable);
        int endSel = Selection.getSelectionEnd(editable);
        if (startSel == -1 || endSel == -1 || startSel != endSel) {
            return false;
        }

        int start = startSel;
        int end = endSel;
        // In code-point mode each step crosses a whole surrogate pair, and a broken pair inside
        // the range makes the method return false.
        if (includeSurrogatePairsAsSingleGlyph) {
            // Step back by code points; a broken surrogate pair yields -1
            int remainingBefore = Math.max(maxUnicodeGlyphDelta, 0);
            int textLength = editable.length();
            findStart:
            {
                if (start >= 0 && textLength >= start && remainingBefore >= 0) {
                    malformedStart:
                    while (true) {
                        // Example: in a, emoji, b with the emoji at indices 1 and 2 and the caret
                        // at 3, one step back reads the low surrogate at 2 and sets
                        // pendingSurrogate. It then reads the high surrogate at 1 and stops with
                        // start 1, just before the emoji.
                        boolean pendingSurrogate = false;
                        while (true) {
                            if (remainingBefore == 0) {
                                break findStart;
                            }
                            // Running past index 0 on a character boundary clamps start to 0, but
                            // doing so halfway through a pair is malformed.
                            if (--start < 0) {
                                if (pendingSurrogate) {
                                    break malformedStart;
                                }
                                start = 0;
                                break findStart;
                            }
                            char charAt = editable.charAt(start);
                            if (pendingSurrogate) {
                                if (!Character.isHighSurrogate(charAt)) {
                                    break malformedStart;
                                }
                                remainingBefore--;
                                break;
                            }
                            if (!Character.isSurrogate(charAt)) {
                                remainingBefore--;
                                continue;
                            }
                            // Walking backwards, a high surrogate met without its low partner
                            // after it is malformed.
                            if (Character.isHighSurrogate(charAt)) {
                                break malformedStart;
                            }
                            pendingSurrogate = true;
                        }
                    }
                }
                // Reached only by breaking out of malformedStart or by failing the bounds check;
                // -1 makes the method return false.
                start = -1;
            }

            // Step forward by code points; a broken surrogate pair yields -1
            int remainingAfter = Math.max(minUnicodeGlyphDelta, 0);
            textLength = editable.length();
            findEnd:
            {
                if (end >= 0 && textLength >= end && remainingAfter >= 0) {
                    malformedEnd:
                    while (true) {
                        boolean pendingSurrogate = false;
                        while (true) {
                            if (remainingAfter == 0) {
                                break findEnd;
                            }
                            // At the text end with no half pair open, the range simply stops at
                            // the length.
                            if (end >= textLength) {
                                if (pendingSurrogate) {
                                    break malformedEnd;
                                }
                                break findEnd;
                            }
                            char charAt2 = editable.charAt(end);
                            if (pendingSurrogate) {
                                if (!Character.isLowSurrogate(charAt2)) {
                                    break malformedEnd;
                                }
                                remainingAfter--;
                                end++;
                                break;
                            }
                            if (!Character.isSurrogate(charAt2)) {
                                remainingAfter--;
                                end++;
                                continue;
                            }
                            // Walking forwards, a low surrogate must follow a high one, so meeting
                            // it first is malformed.
                            if (Character.isLowSurrogate(charAt2)) {
                                break malformedEnd;
                            }
                            // The high surrogate is consumed now, and the count drops only once
                            // its low partner is read.
                            end++;
                            pendingSurrogate = true;
                        }
                    }
                }
                end = -1;
            }
            if (start == -1 || end == -1) {
                return false;
            }
        } else {
            // Without code-point stepping, counts are UTF-16 chars clamped to the text: length 10,
            // caret 2, max 5 and min 20 give the range 0 to 10.
            start = Math.max(startSel - maxUnicodeGlyphDelta, 0);
            end = Math.min(endSel + minUnicodeGlyphDelta, editable.length());
        }

        // Only spans overlapping the computed range count; with none, nothing is deleted and false
        // is returned.
        GlyphSpan[] spansFound = editable.getSpans(start, end, GlyphSpan.class);
        if (spansFound != null && spansFound.length > 0) {
            for (GlyphSpan span : spansFound) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                // The range grows to take in each found span completely, so no span is left partly
                // deleted.
                if (spanStart < start) start = spanStart;
                if (spanEnd > end) end = spanEnd;
            }
            int safeStart = Math.max(start, 0);
            int safeEnd = Math.min(end, editable.length());
            editableView.beginBatchEdit();
            editable.delete(safeStart, safeEnd);
            editableView.endBatchEdit();
            return true;
        }
        return false;
    }

    /**
     * Returns the distinct ABI directory names under lib that hold libraryName across the base and
     * split APKs. The order is that of a HashSet, so it is not defined.
     */
    public static String[] listLibraryAbis(Context context, String libraryName) {
        String[] apkPaths = getApkPaths(context);
        // Matches whole entry names of the form lib, abi, libraryName and captures the abi
        // segment, which cannot contain a separator.
        Pattern pattern = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libraryName);
        Set<String> abis = new HashSet<>();
        for (String apkPath : apkPaths) {
            ZipFile srcFile;
            try {
                // An APK that cannot be opened is skipped.
                srcFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
            } catch (IOException e) {
                continue;
            }
            for (Enumeration<? extends ZipEntry> entries = srcFile.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                Matcher matcher = pattern.matcher(entry.getName());
                if (matcher.matches()) {
                    abis.add(matcher.group(1));
                }
            }
            closeQuietly(srcFile);
        }
        return abis.toArray(new String[abis.size()]);
    }

    /**
     * The base APK comes first, then the splits in their given order; with two splits the result
     * has three paths.
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String[] apks;
        if (appInfo.splitSourceDirs != null && appInfo.splitSourceDirs.length > 0) {
            apks = new String[appInfo.splitSourceDirs.length + 1];
            apks[0] = appInfo.sourceDir;
            System.arraycopy(appInfo.splitSourceDirs, 0, apks, 1, appInfo.splitSourceDirs.length);
        } else {
            apks = new String[]{appInfo.sourceDir};
        }
        return apks;
    }

    /**
     * Null is ignored and an IOException from close is swallowed, so it does not reach the caller.
     */
    public static void closeQuietly(Closeable outputstream) {
        if (outputstream != null) {
            try {
                outputstream.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Searches each APK for lib, arch, targetLibArchPath, trying targetArchs in order, and returns
     * on the first hit, or null when no APK matches. The matching ZipFile is handed to the
     * returned object without being closed, so the caller owns it.
     */
    public static io.sentry.internal.debugmeta.b findNativeLibrary(Context context, String[] targetArchs, String targetLibArchPath, LibraryLoader logger) {
        String[] apkPaths = getApkPaths(context);
        for (String apkPath : apkPaths) {
            ZipFile zipFile = null;
            // Opening the APK may fail transiently, so it is retried a few times
            for (int attempt = 0; attempt < 5; attempt++) {
                try {
                    zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                } catch (IOException e) {
                    continue;
                }
                break;
            }
            // If all five open attempts failed, zipFile is still null and this APK is skipped.
            if (zipFile != null) {
                int x = 0;
                while (true) {
                    // The arch search runs five passes over the same zip before the zip is closed
                    // and the next APK is tried.
                    if (x >= 5) {
                        closeQuietly(zipFile);
                        break;
                    }
                    for (String arch : targetArchs) {
                        String targetPath = "lib" + File.separatorChar + arch + File.separatorChar + targetLibArchPath;
                        logger.log("Looking for %s in APK %s...", new Object[]{targetPath, apkPath});
                        ZipEntry zipEntry = zipFile.getEntry(targetPath);
                        if (zipEntry != null) {
                            io.sentry.internal.debugmeta.b found = new io.sentry.internal.debugmeta.b(3, false);
                            found.e = zipFile;
                            found.f = zipEntry;
                            return found;
                        }
                    }
                    x++;
                }
            }
        }
        return null;
    }

    /**
     * Each branch returns a new array of size bytes copied from start. Modes 17 and 18 use
     * copyOfRange, which zero-fills past the source end: length 4, start 2, size 4 gives two
     * copied bytes then two zeros. The arraycopy branches throw IndexOutOfBoundsException for the
     * same input.
     */
    public byte[] copyBytes(byte[] originalData, int start, int size) {
        switch (this.mode) {
            case 17:
            case 18:
                return Arrays.copyOfRange(originalData, start, start + size);
            case 19:
                byte[] sub = new byte[size];
                System.arraycopy(originalData, start, sub, 0, size);
                return sub;
            default:
                byte[] newBuf = new byte[size];
                System.arraycopy(originalData, start, newBuf, 0, size);
                return newBuf;
        }
    }

    /**
     * Starts a review session when none is open. A non-blank stored sessionId is kept as is;
     * otherwise a random UUID and the current time are saved. Synchronization covers only calls on
     * this instance, not the static load and save used elsewhere.
     */
    public synchronized void markConnected(Context context) {
        ReviewSession reviewState = loadReviewSession(context);
        String sessionId = reviewState.sessionId;
        if (sessionId != null && !StringUtils.isBlank(sessionId)) {
            Log.d("VpnReviewSessionStore", "markConnected: keep sessionId=" + reviewState.sessionId);
            return;
        }
        saveReviewSession(context, ReviewSession.copy$default(reviewState, UUID.randomUUID().toString(), System.currentTimeMillis(), 0, null, 12));
        // The logged count comes from the state read before saving.
        Log.d("VpnReviewSessionStore", "markConnected: started session, count=" + reviewState.qualifyingSessionCount);
    }

    /**
     * A missing file gives the empty state of no id, time 0 and count 0; a read or parse failure
     * is logged and gives the same empty state.
     */
    public static ReviewSession loadReviewSession(Context context) {
        context.getClass();
        File reviewFile = new File(context.getFilesDir(), "vpn_refresh/review_sessions.json");
        if (!reviewFile.exists()) {
            return new ReviewSession(null, 0L, 0, null);
        }
        try {
            String rawJson = FileUtils.readText(reviewFile);
            JSONObject json = new JSONObject(rawJson);

            String sessionId = json.optString("sessionId");
            sessionId.getClass();
            // Blank ids, including the empty string that saveReviewSession writes for null, come
            // back as null.
            if (StringUtils.isBlank(sessionId)) {
                sessionId = null;
            }

            // Missing numeric keys default to 0.
            long startedAtMs = json.optLong("startedAtMs", 0L);
            int qualifyingCount = json.optInt("qualifyingSessionCount", 0);
            // A negative stored count is clamped, so -3 loads as 0.
            int safeCount = qualifyingCount < 0 ? 0 : qualifyingCount;

            String lastCountedId = json.optString("lastCountedSessionId");
            lastCountedId.getClass();
            if (StringUtils.isBlank(lastCountedId)) {
                lastCountedId = null;
            }

            return new ReviewSession(sessionId, startedAtMs, safeCount, lastCountedId);
        } catch (Exception e) {
            Log.w("VpnReviewSessionStore", "Failed to load review session store", e);
            return new ReviewSession(null, 0L, 0, null);
        }
    }

    /**
     * Writes the state to the file that loadReviewSession reads, creating its directory first;
     * failures are logged, not thrown.
     */
    public static void saveReviewSession(Context outContext, ReviewSession sessionState) {
        try {
            outContext.getClass();
            File outputFile = new File(outContext.getFilesDir(), "vpn_refresh/review_sessions.json");
            File parentDir = outputFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
            JSONObject root = new JSONObject();
            // Null ids are stored as empty strings, which loadReviewSession maps back to null.
            root.put("sessionId", sessionState.sessionId != null ? sessionState.sessionId : "");
            root.put("startedAtMs", sessionState.startedAtMs);
            root.put("qualifyingSessionCount", sessionState.qualifyingSessionCount);
            root.put("lastCountedSessionId", sessionState.lastCountedSessionId != null ? sessionState.lastCountedSessionId : "");
            String jsonStr = root.toString();
            jsonStr.getClass();
            FileUtils.writeText(outputFile, jsonStr);
        } catch (Exception e) {
            Log.w("VpnReviewSessionStore", "Failed to save review session store", e);
        }
    }

    @Override
    public Object createCipher(String input, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (provider == null) {
            return Cipher.getInstance(input);
        }
        return Cipher.getInstance(input, provider);
    }

    /**
     * Publishes a VPN state string: stores it, then notifies the listener if one is set. Only
     * while a service instance exists, it runs the connected path for exactly connected and the
     * disconnected path for every other value.
     */
    public static void onVpnStateChanged(String state) {
        CCVpnService.statusText = state;
        Callback callback = CCVpnService.eventListener;
        if (callback != null) {
            callback.invoke(state);
        }

        CCVpnService serviceObj = CCVpnService.instance;
        if (serviceObj != null) {
            if (state.equals("connected")) {
                VpnStateNotifier.updateConnected(serviceObj, true);
                Reference activityRef = VpnStateNotifier.activityRef;
                // The activity reference may be missing or cleared, in which case onConnected
                // receives null.
                Activity activityObj = activityRef != null ? (Activity) activityRef.get() : null;
                VpnStateNotifier.onConnected(activityObj);
            } else {
                VpnStateNotifier.onDisconnected(serviceObj);
            }
        }
    }

    @Override
    public CharSequence getSummary(Preference instance) {
        EditTextPreference editText = (EditTextPreference) instance;
        String text = editText.getText();
        return TextUtils.isEmpty(text) ? editText.d.getString(R.string.not_set) : text;
    }

    /**
     * Counts an open session once it has lasted more than 300000 ms, recording its id as last
     * counted so it is not counted twice. It returns ctx unchanged when there is no id, no start
     * time, an id already counted, or a shorter age. It only returns the new state and does not
     * save it.
     */
    public static ReviewSession refreshSession(ReviewSession ctx, long initialTime) {
        long startedAtMs = ctx.startedAtMs;
        String sessionId = ctx.sessionId;

        if (sessionId == null || StringUtils.isBlank(sessionId)) {
            return ctx;
        }
        if (startedAtMs <= 0) {
            return ctx;
        }
        if (sessionId.equals(ctx.lastCountedSessionId)) {
            return ctx;
        }
        // Example: a start of 1000 and a time of 302000 give an age of 301000, so the count goes
        // up by one; a time of 301000 gives exactly 300000 and no change.
        if (initialTime - startedAtMs <= 300000L) {
            return ctx;
        }
        return ReviewSession.copy$default(ctx, null, 0L, ctx.qualifyingSessionCount + 1, sessionId, 3);
    }

    /**
     * Rethrows any Throwable unchanged. The unchecked cast to T lets checked exceptions pass
     * without a throws clause, and the RuntimeException return type only lets callers write throw,
     * since the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
