/*
 * Checks three recurring user-job refactorings end to end. Each test builds issue history through
 * the shared test helpers, sets the job's configuration keys as system properties, and runs the
 * job through RefactoringRunner.runUserJob. It then checks both the list of cursors the runner
 * passed through and the data the job left behind. Batch sizes are set to one where the test
 * checks how the job steps.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.project
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.recordProjectToFieldEvents
import jetbrains.youtrack.event.persistent.vcDiffCoder
import jetbrains.youtrack.event.refactoring.RefactoringTestData.bundleField
import jetbrains.youtrack.event.refactoring.RefactoringTestData.prototype
import jetbrains.youtrack.event.refactoring.RefactoringTestData.setValues
import jetbrains.youtrack.event.refactoring.RefactoringTestData.unique
import jetbrains.youtrack.event.refactoring.RefactoringTestData.withOptions
import jetbrains.youtrack.event.refactoring.recursive.UserJobRefactoringAddProjectToEvents
import jetbrains.youtrack.event.refactoring.recursive.UserJobRefactoringChangeDiff
import jetbrains.youtrack.refactoring.RefactoringRunner
import kotlinx.dnq.query.toList
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** The refactorings that run as recurring user jobs, stepped through by the host's runner with their cursors and batches. */
class UserJobRefactoringTest {

    @Test
    fun `fix versions that the custom fields user removed in TW on 2024-06-04 are added back, one batch at a time, while the flag is on`() {
        val lead = user()
        val tw = tx { XdProject.new { name = "Toolbox"; shortName = "TW"; leader = lead } }
        // Reuses a "Fix versions" prototype that already exists on the host, and creates one only
        // when none is found.
        val fixVersions = tx { XdCustomFieldPrototype.all().toList().firstOrNull { it.name == "Fix versions" } } ?: prototype("Fix versions")
        // The versions bundle holds both values, and the destructuring takes them in the order
        // they were listed.
        val (v1, v2) = bundleField(tw, fixVersions, listOf("2024.1", "2024.2"), tx { XdProjectVersionsBundle.new() })
        // A value outside the project's bundle, used to check that such values are not put back.
        val outside = tx { XdField.new { name = "2023.3" } }
        val bot = XdCustomFieldsUser.get()
        // Sets the values, makes `by` the current user, then clears the values so that user
        // authors the removal. The removal is then moved to noon of the given day.
        fun removed(by: XdUser, day: DateTime, vararg versions: XdField): XdIssue = issue(lead, tw).also { issue ->
            setValues(issue, fixVersions, *versions)
            security.user = by
            setValues(issue, fixVersions)
            tx { events(issue).last().timestamp = day.withTime(12, 0, 0, 0).millis; recordProjectToFieldEvents(issue) }
        }
        val day = DateTime().withDate(2024, 6, 4)
        // Four cases: removed by the custom fields user on the day (once with a value outside the
        // bundle), removed by that user a day later, and removed by a person on the day.
        val restored = removed(bot, day, v2, outside)
        val alsoRestored = removed(bot, day, v1)
        val nextDay = removed(bot, day.plusDays(1), v1)
        val byPerson = removed(lead, day, v1)
        val job = UserJobRefactoringRestoreFixVersionsValues()
        val batchOfOne = "jetbrains.youtrack.events.refactoring.restoreFixVersionsValues.batchSize" to "1"

        // Without the production feature flag the job takes no steps and returns no cursors.
        assertEquals(emptyList<Long>(), withOptions(batchOfOne) { RefactoringRunner.runUserJob(job) })
        val cursors = withOptions(batchOfOne, "jetbrains.youtrack.featureFlag.prod" to "true") { RefactoringRunner.runUserJob(job) }

        // With a batch size of one, the runner passes through cursors 0, 1 and 2.
        assertEquals(listOf(0L, 1L, 2L), cursors)
        val values = tx { listOf(restored, alsoRestored, nextDay, byPerson).map { fixVersions.getValues(it).toList() } }
        // Only removals by the custom fields user on the given day come back. For `restored`, only
        // v2 returns, because "2023.3" is not in the bundle.
        assertEquals(listOf(listOf(v2), listOf(v1), emptyList(), emptyList()), values)
    }

    @Test
    fun `custom field events get the project of their time, the newest project changes first, one batch at a time`() {
        val author = user()
        val (first, second) = project(author) to project(author)
        val field = prototype(unique("Estimation "))
        val issues = (1..2).map { issue(author, first) }
        issues.forEach { issue ->
            tx { issue.entity.setProperty(field.id, 1) }
            tx { issue.project = second }
            tx { issue.entity.setProperty(field.id, 2) }
        }
        // Each issue has exactly one project change event; its id is expected among the cursors.
        val projectEvents = issues.map { tx { events(it).single { e -> e.memberName == "project" }.id } }

        val cursors = withOptions("jetbrains.youtrack.event.refactoring.addProjectToEvents.batchSize" to "1") {
            RefactoringRunner.runUserJob(UserJobRefactoringAddProjectToEvents())
        }

        // Cursors are already in descending order, so the newest project changes are handled
        // first.
        assertEquals(cursors.sortedDescending(), cursors)
        assertTrue(cursors.containsAll(projectEvents))
        val projects = tx { issues.map { issue -> events(issue).filter { it.memberName == field.id }.map { it.project } } }
        // For each issue, the value set before the move gets the first project and the value set
        // after gets the second.
        assertEquals(listOf(listOf(first, second), listOf(first, second)), projects)
    }

    @Test
    fun `old vcdiff deltas become the current deltas, a year window at a time back from the end`() {
        val issue = issue(user(), summary = "Hello")
        tx { issue.summary = "Hello world" }
        val event = events(issue).last()
        // A delta from "Hello" to "Hello world", written with vcDiffCoder in the format the job
        // converts.
        val delta = ByteArrayOutputStream().also { vcDiffCoder.encode("Hello", "Hello world", it) }.toByteArray()
        // Swaps the event's current-format blob for the vcdiff one, so the event looks like one
        // stored before the conversion.
        tx {
            event.entity.deleteBlob(XdAbstractEvent.PALM_DELTA_VALUE_BLOB_NAME)
            event.entity.setBlob(XdAbstractEvent.DELTA_VALUE_BLOB_NAME, ByteArrayInputStream(delta))
        }
        // A minute ahead of now, so the just-made event falls inside the first window.
        val end = System.currentTimeMillis() + 60_000
        // 365 days in milliseconds, 31,536,000,000. The Long suffix keeps the product from
        // overflowing Int.
        val year = 365 * 24 * 3600 * 1000L

        val cursors = withOptions("jetbrains.youtrack.event.refactoring.changeDiff.endAt" to "$end") {
            RefactoringRunner.runUserJob(UserJobRefactoringChangeDiff())
        }

        // Eleven cursors stepping back one year each from end + 1. The first is end + 1 and the
        // last is end + 1 - 10 * year.
        assertEquals((0..10).map { end + 1 - it * year }, cursors)
        tx {
            assertNull(event.entity.getBlob(XdAbstractEvent.DELTA_VALUE_BLOB_NAME))
            assertNotNull(event.entity.getBlob(XdAbstractEvent.PALM_DELTA_VALUE_BLOB_NAME))
            // The old value is recovered from the converted delta and the current summary.
            assertEquals("Hello", event.getOldPropertyValue("Hello world"))
        }
    }
}
