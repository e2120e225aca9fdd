/*
 * A history item that rebuilds one real event. toEvent first chooses an author: the stored one, or
 * the lost-author substitution plus a marker bean when the stored author is null or removed. With
 * no previous version, the entity's change handler creates a new event. Otherwise the existing
 * event entity is copied field by field. makeClone copies properties, blobs and links into a fresh
 * XdRealEvent, and the copy keeps the source's author.
 */
package jetbrains.youtrack.event.refactoring.dto

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.changeHandler
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.toXd

internal class RealHistoryItem(override val timestamp: Long,
                               override val versionBefore: Entity?,
                               override val versionAfter: Entity,
                               override val author: XdUser?) : AbstractHistoryItem() {

    override fun toEvent(
        lostAuthorSubstitution: Entity
    ) {
        // A null or removed author is replaced by the substitution, and createRealAuthor can still
        // return null.
        val evtAuthor = if (author == null || author.isRemoved) {
            createRealAuthor(lostAuthorSubstitution)
        } else {
            author
        }
        // The lostAuthorEventMarker bean is looked up only under the same condition. Otherwise the
        // marker is null.
        val evtMarker = if (author == null || author.isRemoved) {
            ServiceLocator.getBean<EventMarker>("lostAuthorEventMarker")
        } else {
            null
        }

        // A null versionBefore leads to the factory path. A non-null one treats versionAfter as a
        // real event and clones it, discarding the returned copy.
        when (versionBefore) {
            null -> {
                // If versionAfter has no change handler or no factory, no event is created.
                versionAfter.changeHandler?.realEventFactory
                    ?.createEntity(versionAfter.toXd(), evtAuthor, evtMarker)
            }
            else -> makeClone(versionAfter.toXd<XdRealEvent>())
        }
    }

    private fun makeClone(source: XdRealEvent): XdRealEvent {
        val result = XdRealEvent.new()
        val fromEntity = source.entity
        val toEntity = result.entity

        // Null property values are skipped, so the copy leaves them unset.
        fromEntity.propertyNames.forEach { propertyName ->
            fromEntity.getProperty(propertyName)?.let { property ->
                toEntity.setProperty(propertyName, property)
            }
        }

        fromEntity.blobNames.forEach { blobName ->
            fromEntity.getBlob(blobName)?.let { blob ->
                toEntity.setBlob(blobName, blob)
            }
        }

        // Value links copy every target, "author" goes through the typed property, and any other
        // link is copied as a single target.
        fromEntity.linkNames.forEach { linkName ->
            when {
                XdAbstractEvent.isValuesLink(linkName) -> {
                    fromEntity.getLinks(linkName).forEach { link ->
                        toEntity.addLink(linkName, link)
                    }
                }
                linkName == "author" -> {
                    result.author = source.author
                }
                else -> {
                    // Only the one entity returned by getLink is set, as a to-one association.
                    fromEntity.getLink(linkName)?.let { link ->
                        DirectedAssociationSemantics.setToOne(toEntity, linkName, link)
                    }
                }
            }
        }

        return result
    }

}
