package com.pridalio.android.gamebase.purchase.toastiap.module

import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration

/**
 * Class that represents the store registry.
 */
internal class StoreRegistry private constructor(
    private val stores: Map<String, IapStore>
) {
    /**
     * Gets [IapStore] instance which matches the store code.
     * @param storeCode Store code.
     * @return [IapStore] instance or [UnavailableStore] which matches the store code.
     */
    fun getStore(storeCode: String): IapStore {
        // An unknown code gets a new UnavailableStore on each call that is not kept in the map, so
        // state set on it, such as a purchase update listener, is not seen by later calls.
        return stores[storeCode] ?: UnavailableStore(storeCode)
    }

    /**
     * Gets all [IapStore]s.
     * @return Collection of [IapStore]s.
     */
    fun getStores(): Collection<IapStore> {
        // Holds only configured stores; fallbacks from getStore are never included.
        return stores.values
    }

    companion object {
        /**
         * Create [StoreRegistry] instance.
         * @param configuration Configuration to use.
         * @return [StoreRegistry] instance.
         */
        fun create(configuration: GamebaseToastIapConfiguration): StoreRegistry {
            val storeCodes: MutableList<String> = ArrayList()
            storeCodes.add(configuration.storeCode)

            val stores: MutableMap<String, IapStore> = HashMap()
            // Only the configured store code is registered, and each store gets the application
            // context rather than the activity.
            for (storeCode in storeCodes) {
                val context = configuration.activity.getApplicationContext()
                stores[storeCode] = StoreFactory.createStore(
                    context,
                    configuration.getAppKey(),
                    storeCode,
                    configuration.zoneType
                )
            }

            return StoreRegistry(stores)
        }
    }
}
