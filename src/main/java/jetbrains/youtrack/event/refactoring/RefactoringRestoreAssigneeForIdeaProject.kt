/*
 * Finds real events on one project's issues in which the assignee field was cleared inside a
 * four-hour UTC window, then runs them through a batch action built from the assignee prototype
 * and that project's users. The refactoring runs only if a JVM system property is set, on top of
 * the inherited check. apply builds the event query, hands it to processInBatches, and then marks
 * itself applied.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.predefined.issueAssignee
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdProject
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches

import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.gt
import kotlinx.dnq.query.le
import kotlinx.dnq.query.query

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class RefactoringRestoreAssigneeForIdeaProject : XdRefactoring() {

    /**
     * The property defaults to "false" when unset, and String.toBoolean accepts only a
     * case-insensitive "true", so any other value keeps the refactoring off.
     */
    private val propertyName = "jetbrains.youtrack.event.refactoring.IdeaAssignees"
    override fun shouldApply(meta: XdApplicationMetaData): Boolean {
        // The property is read only when the inherited check already allows the refactoring.
        if (super.shouldApply(meta)) {
            val property = System.getProperty(propertyName, "false")
            if (property.toBoolean())
                return true
        }
        return false
    }

    override fun apply(meta: XdApplicationMetaData) {
        val assignee = issueAssignee.xdPrototype
        // The year, month and day of the current UTC time are replaced, and the time of day is
        // overwritten below, so only the date part carries over.
        val day = DateTime(DateTimeZone.UTC).withYear(2017).withMonthOfYear(11).withDayOfMonth(24)
        // The query keeps timestamps strictly after start and up to and including end, a span of 4
        // hours or 14,400,000 ms.
        val start = day.withTime(19, 0, 0, 0).millis
        val end = day.withTime(23, 0, 0, 0).millis
        val ideaProject = XdProject.query(XdProject::ourShortName eq "IDEA").first()
        // The cast assumes this project's assignee field is a user field, and any other field
        // class fails with ClassCastException.
        val users = (assignee.getProjectCustomField(ideaProject) as XdUserProjectCustomField).bundle.allUsers
        // This is the link from an event to its issue, used below to filter events by their
        // issue's project.
        val targetLinkName = XdAbstractEvent.linkToTarget(XdIssue)
        // Events on issues of the project where the assignee was cleared (removed, nothing added) within the time span
        val events = XdRealEvent.query(
                (XdRealEvent::memberName eq assignee.id)
                        .and(LinkEqual(XdAbstractEvent.linkToAddedValues(assignee.id), null))
                        .and(LinkNotNull(XdAbstractEvent.linkToRemovedValues(assignee.id)))
                        .and(XdRealEvent::timestamp gt start)
                        .and(XdRealEvent::timestamp le end)
                        .and(LinksEqualDecorator(targetLinkName, XdIssue::project eq ideaProject, XdIssue.entityType))
        )

        val applyBatch = assignee.applyBatch(users)
        // The string is the progress message, with %d filled by the processed count.
        events.processInBatches("%d events processed", applyBatch = applyBatch)
        // markApplied is reached only if processInBatches returns normally, so an exception leaves
        // the refactoring unmarked.
        markApplied()
    }
}
