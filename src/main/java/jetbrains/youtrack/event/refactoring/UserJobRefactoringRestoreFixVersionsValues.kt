/*
 * Restores fix-version values in a batched recursive job: each `doAction` call reads one page of
 * events authored by the custom fields user in one project on one day and re-adds any removed
 * links that are versions in that project's fix versions bundle. The cursor is an offset into that
 * event query, and each call returns it advanced by the number of events read. The work runs as
 * the custom fields user with `ruleEngineDisabled` and `silentApplyEventMarker` set.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.predefined.issueFixVersions
import jetbrains.charisma.persistent.silentApplyEventMarker
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.refactoring.UserJobRecursiveRefactoring
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.and
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.gt
import kotlinx.dnq.query.lt
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import mu.KLogging
import org.joda.time.DateTime

class UserJobRefactoringRestoreFixVersionsValues : UserJobRecursiveRefactoring() {
    val projectKey = "TW"
    /**
     * Only the day of this value is used: the query bounds are the start of this day and the start
     * of the next, both exclusive.
     */
    val date = DateTime().withDate(2024, 6, 4)

    companion object : KLogging()

    /**
     * 15 minutes in milliseconds (900000).
     */
    override fun getDefaultInitialDelay() = 15L * 60L * 1000L

    /**
     * 2 minutes in milliseconds (120000).
     */
    override fun getDefaultRecursiveDelay() = 2L * 60L * 1000L

    /**
     * Runs only if the base class allows it and the `prodFeatureFlag` bean is enabled.
     */
    override fun shouldApply(): Boolean =
        super.shouldApply() && (ServiceLocator.getBean("prodFeatureFlag") as FeatureFlag).isEnabled

    override fun getDefaultBatchSize() = 300L

    override fun getKeyNameInitialDelay() = "jetbrains.youtrack.events.refactoring.restoreFixVersionsValues.initialDelay"

    override fun getKeyNameRecursiveDelay() = "jetbrains.youtrack.events.refactoring.restoreFixVersionsValues.recursiveDelay"

    override fun getKeyNameBatchSize() = "jetbrains.youtrack.events.refactoring.restoreFixVersionsValues.batchSize"

    /**
     * The cursor is an offset into the event query, so the first batch starts at event 0.
     */
    override fun initCursor() = 0L

    override fun doAction(cursor: Long, batchSize: Long): Long {
        // The user is read in its own transaction before it is set as the temporary principal.
        val user = transactional {
            XdCustomFieldsUser.get()
        }
        var result = 0L
        try {
            principalManager.setTemporaryServerPrincipal(user)
            runWith(ruleEngineDisabled, silentApplyEventMarker) {
                transactional {
                    // Throws if no project has this key; the `finally` block still unsets the
                    // principal.
                    val project = XdProject.findByKey(projectKey)!!

                    // Events made by the custom fields user in the project on the given day
                    val events = XdRealEvent.query(
                        (XdRealEvent::author eq XdCustomFieldsUser.get())
                          and (XdRealEvent::project eq project)
                          and (XdRealEvent::timestamp gt date.withTimeAtStartOfDay().millis)
                          and (XdRealEvent::timestamp lt date.plusDays(1).withTimeAtStartOfDay().millis)
                    )
                      .drop(cursor.toInt())
                      .take(batchSize.toInt())
                      .toList()

                    val fixVersions = issueFixVersions.prototype
                    val fixVersionsField = fixVersions.getProjectCustomField(project)!!
                    // The cast throws if the field's bundle is not a project versions bundle.
                    val bundle = fixVersionsField.bundle as XdProjectVersionsBundle

                    // Re-add removed links that are versions of the project's fix versions bundle
                    events.forEach { event ->
                        event.removedLinks.filter{ bundle.children.contains(it)}.forEach {
                            // Events whose removed links include no version from this bundle add
                            // nothing but still count toward the cursor.
                            multiVersionFieldType.addValue(event.issue, fixVersions, it.toXd())
                        }
                    }

                    // For example, cursor 300 with 120 events read gives 420.
                    result = cursor + events.size
                }
            }
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }

        return result
    }
}
