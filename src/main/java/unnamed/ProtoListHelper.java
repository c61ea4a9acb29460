/*
 * Copy-on-write helper that makes sure a list field inside an object can be appended to, replacing
 * the field in place through its offset when needed.
 */
package unnamed;

public final class ProtoListHelper {
    // Swaps an immutable list stored at the field offset for a mutable copy with more room.
    public static ProtoListBuilder ensureMutableList(Object instance, long fieldoffset) {
        ProtoListBuilder protolistbuilder = (ProtoListBuilder) ProtoFieldAccess.accessor.getObject(instance, fieldoffset);
        if (!((ProtoList) protolistbuilder).isMutable) {
            ProtoList protolist = (ProtoList) protolistbuilder;
            int size = protolist.size;
            int itemCount;
            // Growth rule: an empty list starts with room for 10, otherwise capacity doubles, so
            // size 6 gives 12.
            if (size == 0) {
                itemCount = 10;
            } else {
                itemCount = size * 2;
            }
            ProtoListBuilder protolistbuilder2 = protolist.withCapacity(itemCount);
            // Because the mutable copy is written back to the field, later calls find it mutable
            // and return it directly.
            ProtoFieldAccess.putObject(instance, fieldoffset, protolistbuilder2);
            return protolistbuilder2;
        }
        return protolistbuilder;
    }
}
