// Stand-in for the host's entity helpers.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity

object EntityOperations {
    @JvmStatic
    fun equals(a: Entity?, b: Any?): Boolean = a == b

    @JvmStatic
    fun isRemoved(entity: Entity): Boolean = (entity as TransientEntity).isRemoved

    @JvmStatic
    fun remove(entity: Entity?) {
        entity?.delete()
    }
}
