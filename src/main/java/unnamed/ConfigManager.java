package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

/** One type in several roles; each constructor sets up one. */
public final class ConfigManager {
    // Channel role (SettingsChannelHolder): a message channel on a messenger.
    public io.flutter.plugin.common.BinaryMessenger messenger;
    public String name;
    public Object codec;
    public int kind;
    // Attribute role (TextAppearanceApplier): data is a TypedArray read in context.
    public Context context;
    public Object data;
    public TypedValue typedValue;

    public ConfigManager() {
    }

    public ConfigManager(io.flutter.plugin.common.BinaryMessenger messenger, String name, Object codec, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.kind = kind;
    }

    public ConfigManager(Context context, TypedArray data) {
        this.context = context;
        this.data = data;
    }

    /**
     * The font resource at index, loaded in the given style; null when the attribute names no
     * resource. A font that loads later is handed to callback.
     */
    public Typeface getFont(int index, int style, FontCallback callback) {
        int resId = ((TypedArray) this.data).getResourceId(index, 0);
        if (resId == 0) {
            return null;
        }
        if (this.typedValue == null) {
            this.typedValue = new TypedValue();
        }
        return ResourcesCompat.getFont(this.context, resId, this.typedValue, style, callback);
    }

    // Preferences role (SharedPrefsLookupContinuation): data is the CryptoFactory lists are encoded with.
    /** The options' preferences file in holder's context; a null fileName means the default one. */
    public static android.content.SharedPreferences getPreferences(ConfigManager holder, io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions options) {
        return options.fileName == null
                ? android.preference.PreferenceManager.getDefaultSharedPreferences(holder.context)
                : holder.context.getSharedPreferences(options.fileName, Context.MODE_PRIVATE);
    }

    // Refresh role (VpnTask kind 0): appContext is the service, sessionLog its log, serviceHolder an
    // ActionBuilder holding the service that is stopped, saved and reloaded.
    public Object appContext;
    public Object sessionLog;
    public Object serviceHolder;

    public ConfigManager(Object appContext, Object sessionLog, Object serviceHolder) {
        this.appContext = appContext;
        this.sessionLog = sessionLog;
        this.serviceHolder = serviceHolder;
    }

    /** POSTs body as JSON to url; any HTTP status comes back with its body (the error body for 4xx/5xx). */
    public HttpResponse postJson(String url, org.json.JSONObject body) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            java.io.InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (in != null) {
                try (java.io.InputStream stream = in) {
                    text = new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
            }
            return new HttpResponse(code, text);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The refreshed config's cipher: AES-256-GCM (no padding, 128-bit tag), key = SHA-256 of the
     * UTF-8 vlessUuid; the payload is Base64 of a 12-byte IV followed by the ciphertext and tag.
     */
    public static String decryptConfig(String payload, String vlessUuid) throws java.security.GeneralSecurityException {
        byte[] data = java.util.Base64.getMimeDecoder().decode(payload);
        if (data.length < 12 + 16) {
            throw new java.security.GeneralSecurityException("config payload too short");
        }
        byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest(vlessUuid.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                new javax.crypto.spec.GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A deep copy of a JSON object or array; other values come back as they are. */
    public static Object copyJson(Object value) throws org.json.JSONException {
        if (value instanceof org.json.JSONObject) {
            return new org.json.JSONObject(value.toString());
        }
        if (value instanceof org.json.JSONArray) {
            return new org.json.JSONArray(value.toString());
        }
        return value;
    }
}
