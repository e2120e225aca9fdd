// Stand-in for the host's store holder: the store that the example host boots.
package jetbrains.youtrack.core

import jetbrains.exodus.database.TransientEntityStore
import kotlinx.dnq.store.container.StoreContainer

object TransientStoreContainer : StoreContainer {
    override lateinit var store: TransientEntityStore
}
