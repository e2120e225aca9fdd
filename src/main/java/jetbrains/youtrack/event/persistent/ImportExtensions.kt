/*
 * Records imported history as events on issues and other entities, passing each one to an
 * imported-event factory reached through a change handler. Field events depend on the field. Tags
 * and multi-value fields become link events that carry set differences. Single-value entity fields
 * become one-element link events, and simple fields become property events parsed from strings.
 * Issue links are deferred: createStubLinkEvent stores a delimited descriptor in the event's
 * temporary property, linkStubEvents selects such stubs, and convertLinkStubEvent later finds the
 * target by jiraId, turns the stub into a link modification and creates the link.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.event.InMemoryEventType
import jetbrains.charisma.smartui.dto.IssueRequestDataHolder
import jetbrains.charisma.workflow.exceptions.UnknownFieldException
import jetbrains.exodus.query.PropertyEqual
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.handler.IssueChangeHandler
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query

/**
 * Marks link stubs; linkStubEvents filters on this name together with the MODIFY_STUB type.
 */
private const val LINK_STUB_EVENT_MEMBER_NAME = "__LINK_STUB__"

/**
 * A link type name that contains this separator splits into more than three parts, so
 * convertLinkStubEvent rejects the stub.
 */
private const val TEMPORARY_INFO_DELIMITER = "/"

private const val OUTWARD_LINK_KEY = "o"

private const val INWARD_LINK_KEY = "i"


/**
 * Fetched from the service locator on each access instead of being held in a field.
 */
private val issueChangeHandler: IssueChangeHandler
    get() = ServiceLocator.getBean("issueChangeHandler") as IssueChangeHandler

/**
 * A null value stays null instead of being parsed, so a missing old or new value remains absent.
 */
private fun XdProjectCustomField.fromStringNullSafe(value: String?): Any? {
    return value?.let { this.createValueFromString(it) }
}

/**
 * Both lists are converted to entities, dropping nulls, and each side keeps only what the other
 * lacks: old [A, B] and new [B, C] give removed {A} and added {C}.
 */
private fun newLinkEvent(issue: XdIssue, author: XdUser, timestamp: Long, memberName: String,
                         oldData: List<Any?>?, newData: List<Any?>?, converter: (Any?) -> XdEntity?) {
    val oldEntities = oldData?.mapNotNull(converter)
    val newEntities = newData?.mapNotNull(converter)

    val removedEntities = oldEntities?.map { it.entity }?.toHashSet()
    val addedEntities = newEntities?.map { it.entity }?.toHashSet()
    // If one list is null, nothing is subtracted from the other side: old [A] with null new gives
    // removed {A} and added null.
    removedEntities?.removeAll(newEntities?.map { it.entity } ?: emptyList())
    addedEntities?.removeAll(oldEntities?.map { it.entity } ?: emptyList())

    issueChangeHandler.importedEventFactory.newLinkEvent(
            issue, author, memberName,
            removedEntities, addedEntities,
            timestamp, null, null, null
    )
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdImportedEvent.Companion.createAddEvent(target: XdEntity, author: XdUser, timestamp: Long) {
    target.changeHandler.importedEventFactory.newEvent(target, author, null, InMemoryEventType.ADD, timestamp, null, null, null)
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdImportedEvent.Companion.createRemoveEvent(target: XdEntity, author: XdUser, timestamp: Long) {
    target.changeHandler.importedEventFactory.newEvent(target, author, null, InMemoryEventType.REMOVE, timestamp, null, null, null)
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdImportedEvent.Companion.createFieldEvent(
        issue: XdIssue, author: XdUser, timestamp: Long,
        fieldName: String, oldData: Any?, newData: Any?) {
    // Tags given as plain strings are found or created under the project leader.
    if (fieldName == "tags") {
        val converter: (Any?) -> XdEntity? = {
            if (it is String) {
                XdIssueTag.findOrCreate(issue.project.leader, it)
            } else it as XdEntity?
        }
        newLinkEvent(issue, author, timestamp, "tags", oldData as List<Any?>?, newData as List<Any?>?, converter)
    } else {
        // Throws UnknownFieldException when the name matches no custom field of the issue's
        // project.
        val field = findField(issue, fieldName)
        val memberName = field.prototype.id
        // For simple fields both values must be strings or null, and the field parses them into
        // comparable values.
        if (field.isSimple) {
            issueChangeHandler.importedEventFactory.newPropEvent(
                    issue, author, memberName,
                    field.fromStringNullSafe(oldData as String?) as Comparable<Any>?,
                    field.fromStringNullSafe(newData as String?) as Comparable<Any>?,
                    timestamp, null, null, null
            )
        } else {
            // Strings are parsed into entities by the field, and any other value must already be
            // an entity or null.
            val converter: (Any?) -> XdEntity? = {
                if (it is String) {
                    field.fromStringNullSafe(it) as XdEntity
                } else it as XdEntity?
            }

            if (field.isMulti) {
                newLinkEvent(issue, author, timestamp, memberName, oldData as List<Any?>?, newData as List<Any?>?, converter)
            } else {
                // A single-value field is not diffed; the old and new entity are each passed as a
                // one-element collection.
                issueChangeHandler.importedEventFactory.newLinkEvent(
                        issue, author, memberName,
                        QueryOperations.singleton(converter(oldData)?.entity),
                        QueryOperations.singleton(converter(newData)?.entity),
                        timestamp, null, null, null
                )
            }
        }
    }
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdImportedEvent.Companion.createPropEvent(
        entity: XdEntity, author: XdUser, timestamp: Long,
        memberName: String, oldData: Comparable<*>?, newData: Comparable<*>?) {
    var coercedOldData = oldData
    var coercedNewData = newData

    // The resolved timestamp arrives as a Double and is stored as a Long, so 1.5E12 becomes
    // 1500000000000.
    if (memberName == "resolved") {
        coercedOldData = (oldData as Double?)?.toLong()
        coercedNewData = (newData as Double?)?.toLong()
    }

    entity.changeHandler.importedEventFactory.newPropEvent(entity, author, memberName, coercedOldData, coercedNewData, timestamp, null, null, null)
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdImportedEvent.Companion.createStubLinkEvent(issue: XdIssue, author: XdUser, timestamp: Long,
                                                  linkTypeName: String, outward: Boolean, jiraIssueToId: String) {
    // The link type is checked now so that a stub never holds a type that conversion cannot find.
    if (XdIssueLinkPrototype.find(linkTypeName) != null) {
        val event = issueChangeHandler.importedEventFactory.newEvent(
                issue, author, null, InMemoryEventType.MODIFY_STUB,
                timestamp, LINK_STUB_EVENT_MEMBER_NAME, null, null
        )

        if (event != null) {
            // Format: <link type name>/<o|i>/<target issue jiraId>
            event.temporary = linkTypeName +
                    TEMPORARY_INFO_DELIMITER +
                    (if (outward) OUTWARD_LINK_KEY else INWARD_LINK_KEY) +
                            TEMPORARY_INFO_DELIMITER +
                            jiraIssueToId
        } else {
            throw RuntimeException("Could not create stub event: entity without issue")
        }
    } else {
        throw RuntimeException("Could not find issue link type " + linkTypeName)
    }
}

fun XdImportedEvent.convertLinkStubEvent() {
    // Fails fast when the event is not a stub with a descriptor.
    val temporary = this.temporary ?: throw IllegalArgumentException("empty field temporary")

    // Trailing empty pieces are dropped, so "Relates/o/" yields two parts and is rejected below.
    val temp = temporary.split(TEMPORARY_INFO_DELIMITER).dropLastWhile { it.isEmpty() }

    if (temp.size != 3) {
        throw IllegalArgumentException("incorrect temporary info: " + temporary)
    }

    val issueLinkPrototype = XdIssueLinkPrototype.find(temp[0]) ?: throw IllegalArgumentException("could not find issue link type: " + temp[0])
    val issueTarget = XdIssue.query(PropertyEqual("jiraId", temp[2])).firstOrNull() ?: throw IllegalArgumentException("could not find issue with jiraId: " + temp[2])
    // Any key other than the outward key is treated as inward.
    val outward = temp[1] == OUTWARD_LINK_KEY

    // Clearing temporary and changing the type takes this event out of linkStubEvents. Every
    // lookup above runs first, so a failed conversion leaves the stub unchanged.
    this.temporary = null
    this.memberName = issueLinkPrototype.getAssociationName(outward)
    this.type = XdEventType.MODIFY_LINK

    // The target is recorded as an added value under the association name for the chosen
    // direction.
    this.addLinks(listOf(issueTarget.entity), XdAbstractEvent.linkToAddedValues(this.memberName))

    // Outward links go from this event's issue to the target, and inward links go the other way.
    if (outward) {
        issueLinkPrototype.link(issue, issueTarget)
    } else {
        issueLinkPrototype.link(issueTarget, issue)
    }
}

val XdImportedEvent.Companion.linkStubEvents: XdQuery<XdImportedEvent>
    get() = XdImportedEvent.filter {
        (it.type eq XdEventType.MODIFY_STUB) and (it.memberName eq LINK_STUB_EVENT_MEMBER_NAME)
    }

private fun findField(issue: XdIssue, fieldName: String): XdProjectCustomField {
    val project = issue.project

    val dto = IssueRequestDataHolder.get()
    // The per-request holder, when present, is checked first so that repeated lookups of the same
    // field in one request skip the queries.
    val field = if (dto != null && dto.hasProjectCustomField(project.entity, fieldName)) {
        dto.getProjectCustomField(project.entity, fieldName)?.toXd<XdProjectCustomField>()
    } else {
        var fld = getProjectCustomField(project, fieldName)

        // Fallback that matches the name against the prototype id, limited to this project.
        if (fld == null) {
            fld = XdProjectCustomField.query(
                    (XdProjectCustomField::prototype matches (XdCustomFieldPrototype::id eq fieldName)) and
                            (XdProjectCustomField::project eq project)
            ).firstOrNull()
        }

        // The result, null included, is stored in the holder for later calls.
        dto?.setProjectCustomField(project.entity, fieldName, fld?.entity)

        fld
    }

    // A field that neither lookup finds is reported with the project's short name.
    return field ?: throw UnknownFieldException("IssueCustomField", project.shortName, fieldName)
}
