/*
 * Deserializes objects from a stream but rejects any class outside a fixed set of four names: two
 * list types, String and String array. Each class descriptor the stream reads passes through
 * resolveClass. That method rebuilds the set of names, throws ClassNotFoundException for any name
 * not in it, and hands permitted names to the standard resolution.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.LinkedHashSet;

public final class AllowlistObjectInputStream extends ObjectInputStream {
    public AllowlistObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    // Only the listed classes may be deserialized
    @Override
    public final Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String[] allowed = new String[]{"java.util.Arrays$ArrayList", "java.util.ArrayList", "java.lang.String", "[Ljava.lang.String;"};
        LinkedHashSet allowedNames = new LinkedHashSet(CollectionUtils.capacityFor(4));
        int i;
        // Copies the four names into the set; the bound of 4 must match the length of the array.
        for(i = 0; true; ++i) {
            if(i >= 4) {
                break;
            }

            allowedNames.add(allowed[i]);
        }

        String name = desc == null ? null : desc.getName();
        if(name != null && !allowedNames.contains(name)) {
            throw new ClassNotFoundException(desc.getName());
        }

        return super.resolveClass(desc);
    }
}
