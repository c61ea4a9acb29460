// Stand-in for Sentry (io.sentry.JsonSerializer): writes a map as JSON with org.json.
package io.sentry;

import java.util.Map;

import org.json.JSONObject;

public final class JsonSerializer {
    // org.json gives null for what it can't write (e.g. NaN): that is an error here.
    public String serialize(Map<String, ?> data) {
        String json = new JSONObject(data).toString();
        if (json == null) {
            throw new IllegalArgumentException("Not serializable: " + data);
        }
        return json;
    }
}
