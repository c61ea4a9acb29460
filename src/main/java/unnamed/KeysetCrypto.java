package unnamed;

import android.system.ErrnoException;
import android.system.Os;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

public final class KeysetCrypto {
    /**
     * Binary search of set.hashes over its first count entries, then a scan of the run of equal
     * hashes for an equal key. A miss returns the complement of the end of that run, so a new key
     * goes after the keys it collides with.
     */
    public static int indexOfKey(ArraySet set, Object key, int hash) {
        int size = set.count;
        if (size == 0) {
            return ~0;
        }
        int[] hashes = set.hashes;
        int index = Arrays.binarySearch(hashes, 0, size, hash);
        if (index < 0) {
            return index;
        }
        Object[] values = set.values;
        if (objectsEqual(key, values[index])) {
            return index;
        }
        int end = index + 1;
        for (; end < size && hashes[end] == hash; end++) {
            if (objectsEqual(key, values[end])) {
                return end;
            }
        }
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (objectsEqual(key, values[i])) {
                return i;
            }
        }
        return ~end;
    }

    public static boolean objectsEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * Writes text as UTF-8 to a temp file beside target, then renames it over target, so a reader
     * sees the old or the new content and never a part.
     */
    public static void writeFileAtomically(File target, String text) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        File tmp = File.createTempFile(target.getName(), ".tmp", dir);
        try {
            FileUtils.writeText(tmp, text);
            Os.rename(tmp.getAbsolutePath(), target.getAbsolutePath());
        } catch (ErrnoException e) {
            throw new IOException(e);
        } finally {
            tmp.delete();
        }
    }
}
