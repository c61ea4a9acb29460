/*
 * Keeps a string-keyed map as one JSON object in file and changes it only through updateData.
 * updateData is synchronized, so one instance applies one update at a time. It reads the file, if
 * present, into a map with JSON arrays turned into lists, and passes that map to the update. It
 * writes the result back only when it differs from what was read.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A map of values kept as one JSON object in a file; an update writes a new file and moves it in place. */
public final class PingStoreImpl implements PingDataStore {
    public final File file;

    public PingStoreImpl(File file) {
        this.file = file;
    }

    // Applies update to the stored map and returns the map now stored.
    public synchronized Map<String, Object> updateData(StoreUpdate update) throws IOException, JSONException {
        Map<String, Object> current = new HashMap<>();
        // A missing file starts the update from an empty map.
        if (this.file.exists()) {
            JSONObject json = new JSONObject(FileUtils.readText(this.file));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // Arrays become Lists so that an unchanged list compares equal by content in the
                // check below; nested objects stay JSONObject.
                if (value instanceof JSONArray) {
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        list.add(((JSONArray) value).get(i));
                    }
                    value = list;
                }
                current.put(key, value);
            }
        }
        Map<String, Object> next = update.apply(current);
        // An equal map skips the write, leaving the file untouched.
        if (!next.equals(current)) {
            // The new content goes to a .tmp sibling first and is moved over the file only after a
            // complete write, so a failed write leaves the old file in place.
            File temp = new File(this.file.getPath() + ".tmp");
            Files.write(temp.toPath(), new JSONObject(next).toString().getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), this.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return next;
    }
}
