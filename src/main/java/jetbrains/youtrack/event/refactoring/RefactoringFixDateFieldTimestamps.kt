/*
 * Defines a one-time data migration that moves every stored date custom-field value to 12:00 UTC
 * of the day it was meant to show. For each prototype of the date field type, it processes in
 * batches the issues that have a value. Values not already at UTC midday are reinterpreted in the
 * time zone of the author of the last real event that changed the field. If there is no such
 * author, or the author has no time zone, the application time zone is used. The whole refactoring
 * is marked applied after all prototypes are processed, even when single issues failed.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.date.DateFieldType
import jetbrains.charisma.main.ConfigurationParameter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.PropertyNotNull
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.core.dates.isDateMiddleInUTC
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.refactoring.refactor
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query
import mu.KLogging
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class RefactoringFixDateFieldTimestamps : XdRefactoring() {

    companion object : KLogging() {
        /**
         * Setting this configuration parameter to "true" forces the refactoring to run, whatever
         * the other conditions are.
         */
        const val OPTION_KEY = "jetbrains.youtrack.event.refactoring.fixDateFieldTimestamp"
    }

    override val name: String
        get() = "Set value in date field to UTC midday"

    override fun apply() {
        val dateFieldType = ServiceLocator.getBean("dateFieldType") as DateFieldType
        val applicationTimeZone = xdApplicationMetaData.timezone

        // The prototypes are matched by comparing their type with the dateFieldType bean.
        val prototypes = XdCustomFieldPrototype.all().asSequence().filter { it.type == dateFieldType }
        for (prototype in prototypes) {

            val prototypeId = prototype.id
            var fixedValues = 0

            // Only issues with a non-null value for this prototype are visited, 100 per batch; %d
            // in the message receives the count of checked issues.
            processInBatches(
                XdIssue.all().query(PropertyNotNull(prototypeId)),
                "Aligning [${prototype.name}] field timestamps: %d issues checked",
                100
            ) { issue ->
                try {
                    val oldTimestamp = prototype.getValue(issue) as Long

                    // Values that are already at UTC midday are left untouched and are not
                    // counted.
                    if (!isDateMiddleInUTC(oldTimestamp)) {
                        // the time zone of the user who last changed the field defines the intended date
                        val event = issue.findLastEventOrNull(prototypeId)
                        val author = event?.author
                        val timeZone = if (author != null) {
                            userProfileService.getGeneralUserProfile(author).timeZone ?: applicationTimeZone
                        } else {
                            applicationTimeZone
                        }

                        val oldDateTime = DateTime(oldTimestamp, timeZone)
                        // Keeps the calendar day as the chosen zone sees it and moves the time to
                        // noon UTC. Example: 23:00 UTC seen by a UTC+2 user is 01:00 of the next
                        // day locally. withTime gives 12:00 on that local day, and
                        // withZoneRetainFields turns it into 12:00 UTC of that same next day.
                        val newDateTime = oldDateTime.withTime(12, 0, 0, 0).withZoneRetainFields(DateTimeZone.UTC)
                        val newTimestamp = newDateTime.millis
                        // The count and the write happen only when the value actually changes.
                        if (newTimestamp != oldTimestamp) {
                            refactor(issue) {
                                prototype.setValue(issue, newTimestamp)
                            }
                            fixedValues++
                        }
                    }
                } catch (e: Throwable) {
                    // A failure in one issue is logged and skipped, so the batch and the remaining
                    // issues still run.
                    logger.error(e) { "Skip fix of [${prototype.name}] field in issue ${issue.idReadable}" }
                }
            }

            logger.info { "Fixed $fixedValues values of [${prototype.name}] field" }
        }

        // The refactoring is marked applied after every prototype has been processed.
        markApplied()
    }

    // Last real event that touched the field; null when an imported event is newer or the issue has only imported events
    private fun XdIssue.findLastEventOrNull(prototypeId: String): XdAbstractEvent? {
        val targetLinkName = XdAbstractEvent.linkToTarget(XdIssue)
        val node = And(LinkEqual(targetLinkName, entity), PropertyEqual("memberName", prototypeId))

        // The result depends on the issue's event sequence type. With no type, only real events
        // are searched. For ONLY_IMPORTED, there is no author. For other types, the newest real
        // and the newest imported event are compared.
        return when (eventSequenceType) {
            null -> QueryOperations.getLast(XdRealEvent.query(node).entityIterable)?.toXd<XdAbstractEvent>()
            XdEventSequenceType.ONLY_IMPORTED -> null
            else -> {
                val reEvent = QueryOperations.getLast(XdRealEvent.query(node).entityIterable)?.toXd<XdAbstractEvent>()
                val imEvent = QueryOperations.getLast(XdImportedEvent.query(node).entityIterable)?.toXd<XdAbstractEvent>()
                // On equal timestamps the real event wins. When the imported event is newer, null
                // is returned, so the application time zone applies. When both are missing, 0 >= 0
                // returns the null real event.
                if ((reEvent?.timestamp ?: 0L) >= (imEvent?.timestamp ?: 0L)) reEvent else null
            }
        }
    }

    private fun isDependentRefactoringApplied() =
        isRefactoringApplied("jetbrains.youtrack.timetracking.refactorings.RefactoringTimezonesCompatibility")

    override fun shouldApply(): Boolean {
        // && binds tighter than ||. The normal check needs both super.shouldApply() and the
        // timezone refactoring to be applied, but the option alone is enough.
        return super.shouldApply() && isDependentRefactoringApplied() ||
            ConfigurationParameter.getParameter(OPTION_KEY) == "true"
    }

}
