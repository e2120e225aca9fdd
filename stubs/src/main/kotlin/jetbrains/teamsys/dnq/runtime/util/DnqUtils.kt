// Stand-in for the host's entity-layer helpers: the current thread's session of the store.
package jetbrains.teamsys.dnq.runtime.util

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.session

object DnqUtils {
    @JvmStatic
    fun getCurrentTransientSession(): TransientStoreSession = TransientStoreContainer.store.session

    @JvmStatic
    fun getTransientStore(): TransientEntityStore = TransientStoreContainer.store

    @JvmStatic
    fun getModelMetaData(): jetbrains.exodus.query.metadata.ModelMetaData = TransientStoreContainer.store.modelMetaData
}
