// Stand-in for the host REST layer's handle on the transient entity store.
package jetbrains.youtrack.gaprest

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.youtrack.core.TransientStoreContainer

/** The store the REST resources read. */
val transientEntityStore: TransientEntityStore get() = TransientStoreContainer.store
