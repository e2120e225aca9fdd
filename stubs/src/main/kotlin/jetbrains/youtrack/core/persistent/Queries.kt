// Stand-in for the host's query helpers.
package jetbrains.youtrack.core.persistent

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl

fun <T : XdEntity> asQuery(items: Sequence<T>, entityType: XdEntityType<T>): XdQuery<T> =
    XdQueryImpl(entityType) { items.map { it.entity }.toList() }
