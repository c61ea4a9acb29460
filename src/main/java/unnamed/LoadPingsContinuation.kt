package unnamed

/**
 * Suspend body shared by ping operations: variant 0 writes pingList to the ping store, 1 returns
 * the measurement result, and any other value returns only the measured keys.
 */
class LoadPingsContinuation(val owner: PingRepository, val pingList: List<*>, val variant: Int) {

    suspend fun invokeSuspend(): Any? {
        when (variant) {
            0 -> {
                val context = owner.context
                val origins = PingDataStore.of(context)

                // Edit step wrapped into a store update
                val collect = StoreUpdate(PingListEdit(pingList, null, 2), null, 1)

                val set = origins as PingStoreImpl
                val map = set.updateData(collect)

                return map
            }
            1 -> {
                val measurePingLatencies = PingRepository.measurePings(owner, pingList)

                return measurePingLatencies
            }
        }

        // Reached only when variant is neither 0 nor 1. The measurement result must be a Map.
        val measurePingLatencies = PingRepository.measurePings(owner, pingList)
        val map = measurePingLatencies as Map<*, *>

        return CollectionHelpers.toList(map.keys)
    }
}
