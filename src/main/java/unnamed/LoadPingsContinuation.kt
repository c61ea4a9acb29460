/*
 * Runs one of three ping-list steps, chosen by variant, against the owning repository: 0 saves the
 * list through the ping data store, 1 returns the measured pings, and any other value returns the
 * measured map's keys as a list.
 */
package unnamed

class LoadPingsContinuation(val owner: PingRepository, val pingList: List<*>, val variant: Int) {

    suspend fun invokeSuspend(): Any? {
        when (variant) {
            0 -> {
                val context = owner.context
                val store = PingDataStore.of(context)

                // Edit step wrapped into a store update
                val update = StoreUpdate(PingListEdit(pingList, null, 2), null, 1)

                // The cast throws if PingDataStore.of returns another store type.
                return (store as PingStoreImpl).updateData(update)
            }
            1 -> {
                return PingRepository.measurePings(owner, pingList)
            }
        }

        // Reached for any variant other than 0 or 1; the cast fails if measurePings does not
        // return a Map.
        val latencies = PingRepository.measurePings(owner, pingList) as Map<*, *>

        return CollectionHelpers.toList(latencies.keys)
    }
}
