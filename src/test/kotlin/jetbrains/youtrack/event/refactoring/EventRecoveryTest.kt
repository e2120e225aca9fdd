/*
 * Tests the start-up history repairs, each switched on by an option key built from prefix plus a
 * name and passed as a pair to recover(); the assertions expect recover() to return true only when
 * some repair had work to do. Each test builds issues, events and field values through the
 * TestData and RefactoringTestData helpers. Every store read or write is wrapped in tx. Survivors
 * are then checked through alive(). The export tests write JSON into a JUnit temporary directory,
 * read it back with Jackson and feed the same file to the matching import or removal option.
 */
package jetbrains.youtrack.event.refactoring

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.event.InMemoryEventType
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.issue
import jetbrains.youtrack.event.TestData.project
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.getImportedEventsDirect
import jetbrains.youtrack.event.persistent.setImportType
import jetbrains.youtrack.event.refactoring.RefactoringTestData.bundleField
import jetbrains.youtrack.event.refactoring.RefactoringTestData.importedEvent
import jetbrains.youtrack.event.refactoring.RefactoringTestData.prototype
import jetbrains.youtrack.event.refactoring.RefactoringTestData.recover
import jetbrains.youtrack.event.refactoring.RefactoringTestData.run
import jetbrains.youtrack.event.refactoring.RefactoringTestData.setValues
import jetbrains.youtrack.event.refactoring.RefactoringTestData.unique
import jetbrains.youtrack.event.refactoring.reusable.ReusableRefactoringRemoveObsoleteEvents
import jetbrains.youtrack.event.refactoring.reusable.deleteObsoleteRealEvents
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** The option-driven history repairs that EventRecoveryInit runs at start-up, in the order of their ordinals. */
class EventRecoveryTest {
    /**
     * Prepended to every option name; the field repairs add a further "refactoring." segment after
     * it.
     */
    private val prefix = "jetbrains.youtrack.event."
    /**
     * Only reads the JSON files the export options write; it holds no test state.
     */
    private val json = ObjectMapper()

    /**
     * Reads isRemoved for all given events in one transaction and returns the flags in argument
     * order, so an expected list lines up position by position with the arguments.
     */
    private fun alive(vararg events: XdAbstractEvent) = tx { events.map { !it.isRemoved } }

    @Test
    fun `nothing is recovered while no option is set, nor with a malformed one`() {
        // No options at all, a non-numeric id and an export value without the file:project:field
        // parts used below must all leave the data unchanged.
        assertFalse(recover())
        assertFalse(recover("${prefix}deleteEventsTo" to "abc"))
        assertFalse(recover("${prefix}refactoring.exportCustomFieldEvents" to "events.json:all"))
    }

    @Test
    fun `real events are deleted up to the given id, at every start while the option is set, but once by the runner`() {
        val issue = issue(user())
        tx { issue.summary = "one" }
        tx { issue.summary = "two" }
        // The destructuring relies on events() listing the creation event first, then the two
        // summary changes in the order they were made.
        val (created, first, second) = events(issue)
        val option = "${prefix}deleteEventsTo" to "${created.id}"

        // The bound is inclusive: the event whose id is given is itself deleted, while the later
        // two stay.
        assertTrue(recover(option))
        assertEquals(listOf(false, true, true), alive(created, first, second))
        // Through the runner the same option works once and is then recorded, so the second run
        // returns false; recover() below still acts because it is not tied to that record.
        assertTrue(run(ReusableRefactoringRemoveObsoleteEvents(), option))
        assertFalse(run(ReusableRefactoringRemoveObsoleteEvents(), option))
        // Raising the bound to the first change also deletes it, leaving only the last summary
        // change.
        assertTrue(recover("${prefix}deleteEventsTo" to "${first.id}"))
        assertEquals(listOf(false, false, true), alive(created, first, second))

        // With neither bound there is nothing to delete, so the call returns false.
        assertFalse(deleteObsoleteRealEvents(null, null, "Nothing"))
        // Passing the larger id first still covers the span between the two ids; the remaining
        // event is deleted and the call returns true.
        assertTrue(deleteObsoleteRealEvents(second.id, first.id, "Reversed bounds"))
        assertEquals(listOf(false, false, false), alive(created, first, second))
    }

    @Test
    fun `events without a target go first, then the events of removed issues can go too`() {
        val author = user()
        // The two issues are deleted in different ways, through the entity in tx and directly on
        // the store, which gives the two cases the test name separates.
        val untargeted = issue(author).let { issue -> events(issue).also { tx { issue.entity.delete() } } }
        val ofRemovedIssue = issue(author).let { issue ->
            tx { issue.summary = "renamed" }
            events(issue).also { persistentEntityStore.executeInTransaction { persistentEntityStore.getEntity(issue.entity.id).delete() } }
        }
        val hard = "${prefix}hardRestoreHistoryConsistency" to "true"

        // The hard repair alone removes nothing here, and the events of the store-deleted issue
        // stay alive.
        assertFalse(recover(hard))
        assertEquals(listOf(true, true), alive(*ofRemovedIssue.toTypedArray()))
        assertTrue(recover(hard, "${prefix}removeEmptyTargetEvents" to "true"))
        // Together with removeEmptyTargetEvents all three go: one creation event from the first
        // issue plus two events from the second.
        assertEquals(listOf(false, false, false), alive(*(untargeted + ofRemovedIssue).toTypedArray()))
    }

    @Test
    fun `imported creation events are removed, and an issue left with no imported events loses its imported sequence type`() {
        val author = user()
        val onlyCreated = issue(author).also { importedEvent(it, author, 100) }
        // Both issues get an imported creation event at 100; only the second also has an imported
        // property change at 200 that should survive.
        val alsoChanged = issue(author).also { importedEvent(it, author, 100); importedEvent(it, author, 200, InMemoryEventType.MODIFY_PROPERTY) }
        tx { listOf(onlyCreated, alsoChanged).forEach { it.setImportType(XdEventSequenceType.ONLY_IMPORTED) } }
        val option = "${prefix}removeImportedAddEvents" to "true"

        assertTrue(recover(option))
        // The imported creation events are already gone, so a second pass finds nothing and
        // returns false.
        assertFalse(recover(option))

        tx {
            // With zero imported events left the first issue's sequence type is cleared to null,
            // while the second keeps ONLY_IMPORTED because one imported event remains.
            assertNull(onlyCreated.eventSequenceType)
            assertEquals(XdEventSequenceType.ONLY_IMPORTED, alsoChanged.eventSequenceType)
            assertEquals(listOf(0, 1), listOf(onlyCreated, alsoChanged).map { it.getImportedEventsDirect().toList().size })
        }
    }

    @Test
    fun `events that repeat what the history already holds are removed, imported ones as well as real ones`() {
        val author = user()
        val issue = issue(author)
        tx { issue.summary = "renamed" }
        val (created, renamed) = events(issue)
        // A second real ADD event on the same issue, one millisecond after the rename, repeats the
        // creation the history already holds.
        val repeated = tx { XdAbstractEvent.new(issue.entity, author, InMemoryEventType.ADD, renamed.timestamp + 1, null, null) { XdRealEvent.new() } }
        // Both imported events use the default type passed to importedEvent, so the one at 200
        // repeats the one at 100.
        val imported = issue(author).let { importedEvent(it, author, 100) to importedEvent(it, author, 200) }
        tx { imported.first.issue.setImportType(XdEventSequenceType.ONLY_IMPORTED) }

        assertTrue(recover("${prefix}softRestoreHistoryConsistency" to "true", "${prefix}removeEmptyTargetEvents" to "true"))

        // In each repeated pair the earlier event is kept and the later repeat is removed, for
        // real and imported events alike.
        assertEquals(listOf(true, true, false, true, false), alive(created, renamed, repeated, imported.first, imported.second))
    }

    @Test
    fun `custom field events of removed fields are removed`() {
        val (kept, removed) = prototype(unique("Kept ")) to prototype(unique("Removed "))
        val author = user()
        val issue = issue(author)
        // The prototype id is used as the property name, so each setProperty yields one event
        // whose member is that field.
        tx { issue.entity.setProperty(kept.id, 1); issue.entity.setProperty(removed.id, 2) }
        val (keptEvent, removedEvent) = events(issue).takeLast(2)
        // An imported change naming the removed field, so the repair must look past real events
        // too.
        val imported = tx { XdAbstractEvent.new(issue.entity, author, InMemoryEventType.MODIFY_PROPERTY, 1, removed.id, null) { jetbrains.youtrack.event.persistent.XdImportedEvent.new() } }
        tx { removed.delete() }

        assertTrue(recover("${prefix}refactoring.removeNullPrototypeEvents" to "true"))

        // The kept field's event survives; the real and the imported event of the deleted
        // prototype are both removed.
        assertEquals(listOf(true, false, false), alive(keptEvent, removedEvent, imported))
    }

    @Test
    fun `custom field events exported from a time on are imported back onto the values of the current bundle`(@TempDir dir: File) {
        val author = user()
        val project = project(author)
        val state = prototype(unique("State"))
        // Creates the field's bundle in the project with these two values, returned in the same
        // order.
        val (open, fixed) = bundleField(project, state, listOf("Open", "Fixed"))
        val issue = issue(author, project)
        setValues(issue, state, open)
        setValues(issue, state, fixed)
        val (opened, fixedEvent) = events(issue).takeLast(2)
        val file = File(dir, "events.json")
        // Project short name and field name joined by a colon; the export option appends a
        // timestamp after it.
        val names = "${project.shortName}:${tx { state.name }}"

        // Exports only events at or after the timestamp of the change to Fixed, so the earlier
        // change to Open is not written.
        assertTrue(recover("${prefix}refactoring.exportCustomFieldEvents" to "$file:$names:${tx { fixedEvent.timestamp }}"))
        val exported = json.readTree(file)["events"].single()
        // Each exported event carries its local id and the added and removed values by name: Fixed
        // added, Open removed.
        assertEquals(listOf(fixedEvent.id, listOf("Fixed"), listOf("Open")),
            listOf(exported["id"]["localId"].asLong(), exported["added"].map { it.asText() }, exported["removed"].map { it.asText() }))

        // A second bundle with the same value names gives the import new entities to resolve those
        // names against.
        val (newOpen, newFixed) = bundleField(project, state, listOf("Open", "Fixed"))
        assertTrue(recover("${prefix}refactoring.importCustomFieldEvents" to "$file:$names"))

        tx {
            // The exported event is relinked to the new values found by name. The unexported Open
            // event still points at the original Open value.
            assertEquals(listOf(newFixed.entity) to listOf(newOpen.entity), fixedEvent.addedLinks.toList() to fixedEvent.removedLinks.toList())
            assertEquals(listOf(open.entity), opened.addedLinks.toList())
        }
    }

    @Test
    fun `custom field events after a snapshot are removed where the history rolled back agrees with the snapshot`(@TempDir dir: File) {
        val author = user()
        val project = project(author)
        val state = prototype(unique("State"))
        val (open, fixed) = bundleField(project, state, listOf("Open", "Fixed"))
        // Both issues start at Open, which is the state the snapshot below captures.
        val (settled, changed) = (1..2).map { issue(author, project).also { setValues(it, state, open) } }
        val snapshot = File(dir, "snapshot.json")
        val names = "${project.shortName}:${tx { state.name }}"

        assertTrue(recover("${prefix}refactoring.exportIssueFieldValues" to "$snapshot:$names"))
        // Maps each issue's readable id to the value names of its only exported field.
        val fields = json.readTree(snapshot)["issues"].associate { it["idR"].asText() to it["fields"].single()["valueNames"].map { v -> v.asText() } }
        assertEquals(tx { mapOf(settled.idReadable to listOf("Open"), changed.idReadable to listOf("Open")) }, fields)

        // The first issue goes to Fixed and back to Open, matching the snapshot again; the second
        // stays at Fixed.
        setValues(settled, state, fixed)
        setValues(settled, state, open)
        setValues(changed, state, fixed)
        // The removal writes its record of removed events into the working directory rather than
        // the temporary one, so the test deletes it in finally.
        val removedFile = File(tx { "${project.shortName}_${state.name}_removed-events.json" })
        try {
            assertTrue(recover("${prefix}refactoring.removeCustomFieldEvents" to "$snapshot:$names"))
            // Only the first issue's two later changes are recorded, because its current value
            // agrees with the snapshot.
            assertEquals(2, json.readTree(removedFile)["events"].size())
        } finally {
            removedFile.delete()
        }

        // Counting events on the field: the first issue keeps only its initial change (1), the
        // second keeps both of its changes (2).
        assertEquals(listOf(1, 2), listOf(settled, changed).map { issue -> events(issue).count { tx { it.memberName == state.id } } })
    }
}
