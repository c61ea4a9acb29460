/*
 * Carries one tunnel start's settings. fromIntent reads them from Intent extras, fromJson reads
 * them from a JSON object and toJson writes them back, and each of these passes through the one
 * constructor that fills in the defaults. Extra names and JSON keys are the same strings, so
 * toJson's output reads back through fromJson with the same values.
 */
package unnamed;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of one tunnel start (ActionDispatcher kind 0): from the start action's extras, or
 * from the last session saved in vpn_refresh/active_xray_session.json (same keys).
 */
public final class VpnStartRequest {
    public final String routingMode;
    public final String configJson;
    public final String datDir;
    public final String socksUsername;
    public final String socksPassword;
    public final String perAppMode;
    public final List<String> packages;
    public final boolean diagnosticLogging;
    public final String logsDir;

    public VpnStartRequest(String routingMode, String configJson, String datDir, String socksUsername, String socksPassword, String perAppMode, List<String> packages, boolean diagnosticLogging, String logsDir) {
        // Only three fields get defaults: a null routing mode becomes "allProxy", a null per-app
        // mode "off", and null packages an empty list. The config, dat dir, SOCKS credentials and
        // logs dir stay null when absent.
        this.routingMode = routingMode != null ? routingMode : "allProxy";
        this.configJson = configJson;
        this.datDir = datDir;
        this.socksUsername = socksUsername;
        this.socksPassword = socksPassword;
        this.perAppMode = perAppMode != null ? perAppMode : "off";
        this.packages = packages != null ? packages : new ArrayList<>();
        this.diagnosticLogging = diagnosticLogging;
        this.logsDir = logsDir;
    }

    public static VpnStartRequest fromIntent(Intent intent) {
        // A missing "fileLogging" extra reads as false, and a missing "perAppPackages" extra
        // arrives as null and becomes an empty list.
        return new VpnStartRequest(intent.getStringExtra("routingMode"), intent.getStringExtra("xrayConfigJSON"),
                intent.getStringExtra("xrayDatDir"), intent.getStringExtra("socks5Username"), intent.getStringExtra("socks5Password"),
                intent.getStringExtra("perAppMode"), intent.getStringArrayListExtra("perAppPackages"),
                intent.getBooleanExtra("fileLogging", false), intent.getStringExtra("logsDir"));
    }

    public static VpnStartRequest fromJson(JSONObject json) {
        ArrayList<String> packages = new ArrayList<>();
        JSONArray list = json.optJSONArray("perAppPackages");
        // The null check sits in the loop condition, so an absent or non-array "perAppPackages"
        // leaves the list empty; each element is read as a string.
        for (int i = 0; list != null && i < list.length(); i++) {
            packages.add(list.optString(i));
        }
        return new VpnStartRequest(text(json, "routingMode"), text(json, "xrayConfigJSON"), text(json, "xrayDatDir"),
                text(json, "socks5Username"), text(json, "socks5Password"), text(json, "perAppMode"), packages,
                json.optBoolean("fileLogging", false), text(json, "logsDir"));
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put drops the key when given a null value, so null fields are absent from the
        // output, and text() in fromJson turns them back into null.
        return new JSONObject().put("routingMode", routingMode).put("xrayConfigJSON", configJson).put("xrayDatDir", datDir)
                .put("socks5Username", socksUsername).put("socks5Password", socksPassword).put("perAppMode", perAppMode)
                .put("perAppPackages", new JSONArray(packages)).put("fileLogging", diagnosticLogging).put("logsDir", logsDir);
    }

    // A key that is absent or null reads as null.
    private static String text(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null; any other value is returned as
        // its string form.
        return json.isNull(key) ? null : json.optString(key);
    }
}
