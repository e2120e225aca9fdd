/*
 * Tests the XdImportedEvent factories that write imported history onto an issue. Imported issues
 * are made with unrecorded, so they start with no events. Project fields come from the field
 * helper, and events are created inside by with explicit timestamps. The tests read back the
 * issue's direct events and check their type, member name, old and new values, and the issue's
 * eventSequenceType as real changes and older imported events are mixed in. Further tests cover
 * unknown fields, a miss remembered while IssueRequestDataHolder.during runs, and stub link events
 * that turn into links once their target is found.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.smartui.dto.IssueRequestDataHolder
import jetbrains.charisma.workflow.exceptions.UnknownFieldException
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.source.ActivityData.by
import jetbrains.youtrack.event.source.ActivityData.unrecorded
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.atomic.AtomicLong

class ImportExtensionsTest {
    @Test
    fun `imported field changes become events of the field's kind, read back in order`() {
        val a = user()
        val issue = importedIssue(a)
        // The suffix n makes these value names unique, so the name lookups in the field events
        // below resolve to the entities made here.
        val n = numbers.incrementAndGet()
        val (major, minor, _, v2) = tx { listOf("Major", "Minor", "1.0", "2.0").map { XdField.new { name = "$it-$n" } } }
        by(a) {
            // Adds three fields to the issue's project: an integer, a single-value field and a
            // multi-value field.
            field(issue, "Estimation", "integer")
            field(issue, "Priority", "Field")
            field(issue, "Fix versions", "Field", multi = true)
        }
        val t = 1_000_000L
        by(a) {
            XdImportedEvent.createAddEvent(issue, a, t)
            // The field name "Estimation" is stored under member "__CUSTOM_FIELD__Estimation". The
            // strings "3" and "5" become numbers, so getOldPropertyValue(5) gives 3.
            XdImportedEvent.createFieldEvent(issue, a, t + 1, "Estimation", "3", "5")
            // Values of a "Field" field are found by name and recorded as MODIFY_LINK, with
            // Minor-n removed and Major-n added.
            XdImportedEvent.createFieldEvent(issue, a, t + 2, "Priority", "Minor-$n", "Major-$n")
            // Old and new values may mix names and entities. 1.0-n is on both sides, so only v2 is
            // added and nothing is removed.
            XdImportedEvent.createFieldEvent(issue, a, t + 3, "Fix versions", listOf("1.0-$n"), listOf("1.0-$n", v2))
            // "tags" with a null old value makes a tag named "imported" owned by a and adds it as
            // a link.
            XdImportedEvent.createFieldEvent(issue, a, t + 4, "tags", null, listOf("imported"))
            XdImportedEvent.createFieldEvent(issue, a, t + 5, "__CUSTOM_FIELD__Estimation", "5", "8")
            // The double 1.5E12 is read back as the Long 1_500_000_000_000.
            XdImportedEvent.createPropEvent(issue, a, t + 6, "resolved", 1.5E12, null)
            XdImportedEvent.createRemoveEvent(issue, a, t + 7)
        }
        tx {
            // Events come back in timestamp order, creation first and removal last.
            val events = issue.getEventsDirect().toList()
            assertEquals(listOf(t, t + 1, t + 2, t + 3, t + 4, t + 5, t + 6, t + 7), events.map { it.timestamp })
            assertTrue(events.all { it is XdImportedEvent })
            assertEquals(listOf(XdEventType.ADD, XdEventType.MODIFY_PROPERTY, XdEventType.MODIFY_LINK, XdEventType.MODIFY_LINK,
                XdEventType.MODIFY_LINK, XdEventType.MODIFY_PROPERTY, XdEventType.MODIFY_PROPERTY, XdEventType.REMOVE), events.map { it.type })
            assertEquals(listOf(null, "__CUSTOM_FIELD__Estimation", "__CUSTOM_FIELD__Priority", "__CUSTOM_FIELD__Fix versions",
                "tags", "__CUSTOM_FIELD__Estimation", "resolved", null), events.map { it.memberName })
            assertEquals(3, events[1].getOldPropertyValue(5))
            assertEquals(listOf(minor.entity) to listOf(major.entity), events[2].removedLinks.toList() to events[2].addedLinks.toList())
            assertEquals(emptyList<Any>() to listOf(v2.entity), events[3].removedLinks.toList() to events[3].addedLinks.toList())
            assertEquals(listOf("imported" to a), events[4].addedLinks.map { it.toXd<XdIssueTag>().let { tag -> tag.name to tag.owner } })
            assertEquals(5, events[5].getOldPropertyValue(8))
            assertEquals(1_500_000_000_000L, events[6].getOldPropertyValue(null))
            // An issue with only imported events is ONLY_IMPORTED. A real change after them makes
            // it SEQUENTIAL_IMPORTED_REAL.
            assertEquals(XdEventSequenceType.ONLY_IMPORTED, issue.eventSequenceType)
        }
        by(a) { issue.summary = "Real" }
        assertEquals(XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL, tx { issue.eventSequenceType })
        by(a) { XdImportedEvent.createPropEvent(issue, a, 1L, "summary", "Older", "Summary") }
        tx {
            assertEquals(XdEventSequenceType.LAYERED, issue.eventSequenceType)
            assertEquals(1L, issue.getEventsDirect().toList().first().timestamp)
            assertEquals("Real", issue.summary)
        }
    }

    @Test
    fun `an unknown field fails, and a request remembers the miss`() {
        val a = user()
        val issue = importedIssue(a)
        // With no Estimation field the import throws.
        assertThrows<UnknownFieldException> { by(a) { XdImportedEvent.createFieldEvent(issue, a, 1L, "Estimation", "1", "2") } }
        // Inside during, the miss is remembered. Even after the field is added, the same call
        // still throws until during ends, and then it succeeds.
        IssueRequestDataHolder.during {
            assertThrows<UnknownFieldException> { by(a) { XdImportedEvent.createFieldEvent(issue, a, 1L, "Estimation", "1", "2") } }
            by(a) { field(issue, "Estimation", "integer") }
            assertThrows<UnknownFieldException> { by(a) { XdImportedEvent.createFieldEvent(issue, a, 1L, "Estimation", "1", "2") } }
        }
        by(a) { XdImportedEvent.createFieldEvent(issue, a, 1L, "Estimation", "1", "2") }
        assertEquals(listOf("__CUSTOM_FIELD__Estimation"), tx { issue.getEventsDirect().toList().map { it.memberName } })
    }

    @Test
    fun `a stub link event waits for its target issue and then becomes a link`() {
        val a = user()
        val issue = importedIssue(a)
        val target = importedIssue(a)
        val prototype = tx { XdIssueLinkPrototype.new { name = "Depend${numbers.incrementAndGet()}"; sourceToTargetAssociationName = "depends on"; targetToSourceAssociationName = "is required for" } }
        val type = tx { prototype.name }
        by(a) {
            // true marks the outward side and false the inward side. The last argument is the key
            // of the issue at the other end.
            XdImportedEvent.createStubLinkEvent(issue, a, 10L, type, true, "JIRA-$type-1")
            XdImportedEvent.createStubLinkEvent(target, a, 11L, type, false, "JIRA-$type-2")
        }
        // A link type name that matches no prototype throws.
        assertThrows<RuntimeException> { by(a) { XdImportedEvent.createStubLinkEvent(issue, a, 12L, "No such type", true, "JIRA-1") } }
        tx {
            val stubs = XdImportedEvent.linkStubEvents.toList().filter { it.temporary!!.startsWith("$type/") }
            // Each stub's temporary key is "<type>/o/<key>" for outward or "<type>/i/<key>" for
            // inward.
            assertEquals(listOf("$type/o/JIRA-$type-1", "$type/i/JIRA-$type-2"), stubs.map { it.temporary })
            // Converting before any issue holds the referenced key throws
            // IllegalArgumentException.
            assertThrows<IllegalArgumentException> { stubs[0].convertLinkStubEvent() }
        }
        // The keys are set outside recording, so they add no events. The target holds the key of
        // issue's outward stub, and issue holds the key of target's inward stub.
        unrecorded {
            target.entity.setProperty("jiraId", "JIRA-$type-1")
            issue.entity.setProperty("jiraId", "JIRA-$type-2")
        }
        by(a) { XdImportedEvent.linkStubEvents.toList().filter { it.temporary!!.startsWith("$type/") }.forEach { it.convertLinkStubEvent() } }
        tx {
            // Converted stubs are no longer listed among the link stub events.
            assertEquals(emptyList<Any>(), XdImportedEvent.linkStubEvents.toList().filter { it.temporary?.startsWith("$type/") == true })
            val converted = issue.getEventsDirect().toList().first()
            // The converted event is a MODIFY_LINK on the outward association with the target
            // added. The target's event uses the inward name, and the link itself now exists.
            assertEquals(XdEventType.MODIFY_LINK to "depends on", converted.type to converted.memberName)
            assertEquals(listOf(target.entity), converted.addedLinks.toList())
            assertEquals("is required for", target.getEventsDirect().toList().first().memberName)
            assertEquals(listOf(target.entity), issue.entity.getLinks("depends on").toList())
        }
    }

    /** An issue made by an import: no recorded history of its own. */
    private fun importedIssue(author: XdUser): XdIssue {
        // Each imported issue gets its own new project, and its number comes from the shared
        // counter.
        val project = TestData.project(author)
        return unrecorded { XdIssue.new { this.project = project; numberInProject = numbers.incrementAndGet(); reporter = author; summary = "Summary" } }
    }

    /** Adds to the issue's project a field of that name, kept under the member name "__CUSTOM_FIELD__<name>". */
    private fun field(issue: XdIssue, name: String, valueType: String, multi: Boolean = false) {
        // The member name does not depend on the project, and the helper runs inside by, which
        // gives it a transaction.
        val prototype = XdCustomFieldPrototype.new { this.name = name; id = "__CUSTOM_FIELD__$name" }
        XdProjectCustomField.new { this.prototype = prototype; project = issue.project; this.valueType = valueType; isMulti = multi }
    }

    companion object {
        /**
         * One counter shared by all tests in this class, used for issue numbers, value-name
         * suffixes and link type names.
         */
        private val numbers = AtomicLong(2_000_000)
    }
}
