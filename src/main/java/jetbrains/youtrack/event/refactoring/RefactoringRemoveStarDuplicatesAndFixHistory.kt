/*
 * Merges duplicate star tags so each owner keeps one tag with the star name, then marks the
 * refactoring applied. It scans every tag with that name in batches, keeping the first tag seen
 * per owner and collecting later ones as duplicates and ownerless ones as corrupted. Event-to-tag
 * link associations are registered and flushed before any tag is deleted. Ownerless tags are
 * deleted outright; each duplicate's issues get the owner's kept star, one event that added the
 * duplicate is rewritten to point at the kept star, and then the duplicate is deleted.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.smartui.watchFolder.StarService
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.event.persistent.EventIssueLinkConstraintsLifecycleListener
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventsReversed
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdUser
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.asIterable
import mu.KLogging
import jetbrains.exodus.query.LinkEqual
import kotlinx.dnq.RequiredPropertyUndefinedException

class RefactoringRemoveStarDuplicatesAndFixHistory : XdRefactoring() {
    companion object : KLogging()

    override fun apply(meta: XdApplicationMetaData) {
        val originalStarByOwner = mutableMapOf<XdUser, XdIssueTag>()
        val starDuplicates = mutableListOf<XdIssueTag>()
        val starsWithoutOwner = mutableListOf<XdIssueTag>()
        val starService = ServiceLocator.getBean("starService") as StarService
        val starName = starService.starName
        logger.info { "Looking for duplicates of star tags named '$starName'" }

        XdIssueTag.query(XdIssueTag::name eq starName)
                .processInBatches("Checked %d star tags") { star ->
                    try {
                        // putIfAbsent returns the tag already stored for this owner, so the first
                        // tag met is kept and later ones become duplicates; e.g. tags A then B for
                        // one owner keep A and list B.
                        val originalStar = originalStarByOwner.putIfAbsent(star.owner, star)
                        if (originalStar != null) {
                            starDuplicates.add(star)
                        }
                    } catch (ex: RequiredPropertyUndefinedException) {
                        starsWithoutOwner.add(star)
                    }
                }

        val addedTagsLinkName = XdAbstractEvent.linkToAddedValues("tags")
        val removedTagsLinkName = XdAbstractEvent.linkToRemovedValues("tags")
        val eventConstraintsLifecycle = (ServiceLocator.getBean("eventConstraintsLifecycle") as EventIssueLinkConstraintsLifecycleListener)
        /**
         * Both the added and the removed tag links on events are registered against the tag type,
         * and flushed before the deletions below run.
         */
        eventConstraintsLifecycle.registerLinkAssociation(XdAbstractEvent.entityType, addedTagsLinkName, XdIssueTag.entityType)
        eventConstraintsLifecycle.registerLinkAssociation(XdAbstractEvent.entityType, removedTagsLinkName, XdIssueTag.entityType)
        flush()

        starsWithoutOwner.processInBatches("Removed %d corrupted stars without owner") { star ->
            star.delete()
        }
        starDuplicates.processInBatches("Removed %d star duplicates and fixed related issues history") { duplicate ->
            val originalStar = originalStarByOwner[duplicate.owner]
            // A missing original is only logged, and that duplicate is left undeleted.
            if (originalStar == null) {
                logger.warn { "Original star is not found for duplicate star $duplicate" }
            } else {
                duplicate.issues.asIterable().forEach { issue ->
                    issue.tags.add(originalStar)
                    // Only the first event in reversed order whose added-tags link holds the
                    // duplicate is rewritten; e.g. added links [dup, X] become [X, original].
                    issue.getEventsReversed(LinkEqual(addedTagsLinkName, duplicate.entity)).firstOrNull()?.let { event ->
                        val addedTagsWithOriginalStar = event.addedLinks.filter { it != duplicate.entity }.plus(originalStar.entity)
                        // The link name is rebuilt from the event's own member name, not reused
                        // from addedTagsLinkName.
                        val addedValueLinkName = XdAbstractEvent.linkToAddedValues(event.memberName)
                        event.replaceLinks(addedTagsWithOriginalStar, addedValueLinkName)
                    }
                }
                duplicate.delete()
            }
        }
        /**
         * Runs only after every batch above has finished.
         */
        markApplied()
    }
}
