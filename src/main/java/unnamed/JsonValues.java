package unnamed;

import org.json.JSONObject;

/** Java values as org.json values: null becomes JSONObject.NULL, maps, collections and arrays are wrapped deeply. */
public final class JsonValues {
    public static Object wrap(Object value) {
        return JSONObject.wrap(value);
    }
}
