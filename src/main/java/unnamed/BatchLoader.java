package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.FilesKt;

public final class BatchLoader {
    /**
     * Reads each item's file from the directory name under the app's files dir. code is handed
     * back in the result so the caller can match it to its request. A read error is thrown
     * unchecked.
     */
    public static BatchResult load(String name, Context context, List items, int code) {
        File dir = new File(context.getFilesDir(), name);
        List<byte[]> contents = new ArrayList<>(items.size());
        for (Object item : items) {
            File file = new File(dir, ((ItemData) item).fileName);
            if (!file.isFile()) {
                return new BatchResult(BatchResult.MISSING);
            }
            contents.add(FilesKt.readBytes(file));
        }
        return new BatchResult(code, contents);
    }
}
