// Stand-in for the host's application metadata entity: only the members this module calls.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdStringProp
import org.joda.time.DateTimeZone

class XdApplicationMetaData(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdApplicationMetaData>("ApplicationMetaData", TransientStoreContainer) {
        /** The single metadata entity, created on first use. */
        fun get(): XdApplicationMetaData = entityStore.transactional { all().firstOrNull() ?: new() }
    }

    /** Time zone id; unset means the server's default zone. */
    var timezoneId by xdStringProp()

    val timezone: DateTimeZone get() = timezoneId?.let { DateTimeZone.forID(it) } ?: DateTimeZone.getDefault()
}
