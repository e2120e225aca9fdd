/*
 * Builds diagnostic strings for events: one colon-separated summary line per event, and a list of
 * lines that describe each change. Extension properties do the work, and the plain functions
 * marked with @JvmName return the same results under distinct JVM names. toDebugInfo resolves the
 * event's persistent entity, turns its kind and type into short codes, and joins them with author,
 * time, container, target and member data. The secure variant puts the author's id where the login
 * would be. Lines for links and for added or removed entities come from targetDebugInfo.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.util.isInstanceOf

val Event.debugInfo get() = toDebugInfo(this, false)

val Event.secureDebugInfo get() = toDebugInfo(this, true)

/**
 * Returns two lines for property and link changes, and one line for ADD, REMOVE and stub changes.
 * Any other type, RESTORE included, gets the fallback line. Each link line joins its targets with
 * "; ", so an empty set of removed links yields just "LINK-: ".
 */
val Event.deltaDescriptions: Iterable<String>
    get() {
        val list = mutableListOf<String>()
        when (type) {
            XdEventType.MODIFY_PROPERTY -> {
                list += "PROP-: ${oldPropertyValue}"
                list += "PROP+: ${newPropertyValue}"
            }
            XdEventType.MODIFY_LINK -> {
                list += "LINK-: " + removedLinks.joinToString(separator = "; ") {
                    it.targetDebugInfo
                }
                list += "LINK+: " + addedLinks.joinToString(separator = "; ") {
                    it.targetDebugInfo
                }
            }
            XdEventType.ADD -> list += "ENTITY+: ${target.targetDebugInfo}"
            XdEventType.REMOVE -> list += "ENTITY-: ${target.targetDebugInfo}"
            XdEventType.MODIFY_STUB -> list +="STUB"
            else -> list += "Obsolete event type"
        }
        return list
    }


/**
 * The same strings in the function forms that callers use.
 */
@JvmName("debugInfoOf")
fun getDebugInfo(event: Event): String = event.debugInfo

@JvmName("debugInfoOfThis")
fun Event.getDebugInfo(): String = debugInfo

@JvmName("secureDebugInfoOf")
fun getSecureDebugInfo(event: Event): String = event.secureDebugInfo

@JvmName("deltaDescriptionsOf")
fun getDeltaDescriptions(event: Event): Iterable<String> = event.deltaDescriptions

/**
 * Wraps the persistent event in SingleEvent, so the result takes the same toDebugInfo path as any
 * other Event.
 */
fun XdAbstractEvent.getEventDebugInfo(): String = SingleEvent(this).debugInfo

@JvmName("eventDebugInfoOf")
fun getEventDebugInfo(event: XdAbstractEvent): String = event.getEventDebugInfo()


/**
 * Fields always appear in this order: kind, event id, type code, author id, timestamp, container,
 * target id, target type and member, then the bracketed author label and the marker. A trailing
 * "*" flags a corrupted event. An event with no entity gets "null" as its id and "UN" as its kind.
 */
private fun toDebugInfo(debugEvent: Event, secure: Boolean): String {
    val nullStub = "null"
    val entity = debugEvent.entity
    val xdEvent = if (entity != null) entity.toXd<XdAbstractEvent>() else null

    val evId = xdEvent?.entityId ?: nullStub

    val evPt = when (xdEvent) {
        is XdRealEvent -> "RE"
        is XdImportedEvent -> "IM"
        else -> "UN"
    }

    val tyId = when (debugEvent.type) {
        XdEventType.MODIFY_LINK -> "LINK"
        XdEventType.MODIFY_PROPERTY -> "PROP"
        XdEventType.MODIFY_STUB -> "STUB"
        XdEventType.ADD -> "_ADD"
        XdEventType.REMOVE -> "_REM"
        XdEventType.RESTORE -> "_RES"
        else -> "_OBS"
    }

    val time = debugEvent.timestamp
    val meId = debugEvent.memberName ?: nullStub

    val auId = debugEvent.author.entityId.toString()
    // In secure mode the brackets repeat the id, so the login never enters the string.
    val auNm = "[${if (secure) auId else debugEvent.author.login}]"

    // The target getter may throw IllegalStateException. Catching it lets the summary still
    // render, with "null" in both target fields.
    val target: Entity? = try {
        debugEvent.target
    } catch (ise: IllegalStateException) {
        null
    }

    val taId = target?.toIdString() ?: nullStub
    val taTy = target?.type ?: nullStub

    val container = debugEvent.container.toXd<XdEntity>()
    // An issue container shows its readable id; any other container shows its xdId.
    val coId = if (container.isInstanceOf(XdIssue)) (container as XdIssue).idReadable else container.xdId

    val marker = debugEvent.marker

    return StringBuilder().apply {
        append(evPt).append(":")
        append(evId).append(":")
        append(tyId).append(":")
        append(auId).append(":")
        append(time).append(":")
        append(coId).append(":")
        append(taId).append(":")
        append(taTy).append(":")
        append(meId).append(" ")
        append(auNm).append(":")
        append(marker)
        if (xdEvent != null) {
            if (xdEvent.corrupted) {
                append("*")
            }
        }
    }.toString()
}

/**
 * Same layout as deltaDescriptions, but built from stored property data. The second property line
 * reports isDeltaEncoded instead of a new value.
 */
val XdAbstractEvent.eventDeltaDescriptions: Iterable<String>
    get() {
        val list = mutableListOf<String>()
        when (type) {
            XdEventType.MODIFY_PROPERTY -> {
                // string values are shortened to their first 10 characters
                val stringPropertyValue = propertyDirect?.let {
                    // Example: "abcdefghijklmn" becomes "abcdefghij...". The "..." is added even
                    // to strings of 10 characters or fewer, and non-string values pass through
                    // unchanged.
                    if (it is String) it.take(10) + "..." else it
                }
                list += "PROP-: $stringPropertyValue"
                list += "PROP±: ${this.isDeltaEncoded}"
            }
            XdEventType.MODIFY_LINK -> {
                list += "LINK-: " + removedLinks.joinToString(separator = "; ") {
                    it.targetDebugInfo
                }
                list += "LINK+: " + addedLinks.joinToString(separator = "; ") {
                    it.targetDebugInfo
                }
            }
            XdEventType.ADD -> list += "ENTITY+: ${target.targetDebugInfo}"
            XdEventType.REMOVE -> list += "ENTITY-: ${target.targetDebugInfo}"
            XdEventType.MODIFY_STUB -> list +="STUB"
            else -> list += "Obsolete event type"
        }
        return list
    }

/**
 * Starts with the entity id. An issue adds its readable id in parentheses, plus " :deleted" when
 * it is deleted. Any other entity gets parentheses holding its name, "{res=...}" and "{ver=...}",
 * each only when that property name exists. A null isResolved prints as false.
 */
private val Entity.targetDebugInfo: String
    get() {
        val xdEntity = this.toXd<XdEntity>()
        return StringBuilder().apply {
            append(xdEntity.entityId)
            if (xdEntity is XdIssue) {
                append(" (").append(xdEntity.idReadable)
                if (xdEntity.deleted) {
                    append(" :deleted")
                }
                append(")")
            } else {
                append("(")
                val propertyNames = this@targetDebugInfo.propertyNames
                if (propertyNames.contains("name")) {
                    append(this@targetDebugInfo.getProperty("name"))
                }
                if (propertyNames.contains("isResolved")) {
                    append("{res=").append(this@targetDebugInfo.getProperty("isResolved") ?: false).append("}")
                }
                if (propertyNames.contains("versionName")) {
                    append("{ver=").append(this@targetDebugInfo.getProperty("versionName")).append("}")
                }
                append(")")
            }
        }.toString()
    }
