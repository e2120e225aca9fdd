package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.event.InMemoryEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.TestData.host
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.refactoring.reusable.EventRecoveryInit
import jetbrains.youtrack.refactoring.RefactoringRunner
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.addAll
import java.util.concurrent.atomic.AtomicInteger

/** Helpers of the refactoring tests: configuration keys, the runner, and custom fields with bundles. */
object RefactoringTestData {
    private val counter = AtomicInteger()

    /** Runs the block with the configuration keys set (as -D options), and unsets them after. */
    fun <T> withOptions(vararg options: Pair<String, String>, block: () -> T): T {
        options.forEach { (key, value) -> System.setProperty(key, value) }
        try {
            return block()
        } finally {
            options.forEach { System.clearProperty(it.first) }
        }
    }

    /** Runs the refactoring as the host's runner does at start-up; true when it was applied. */
    fun run(refactoring: XdRefactoring, vararg options: Pair<String, String>): Boolean =
        withOptions(*options) { RefactoringRunner.run(refactoring) }

    /** Starts the history repairs as the host does at start-up; true when any of them recovered something. */
    fun recover(vararg options: Pair<String, String>): Boolean = withOptions(*options) {
        host.context.getBean(EventRecoveryInit::class.java).run { start(); wasRecovered }
    }

    /** A custom field prototype whose id, the member name of its values, is "__CUSTOM_FIELD__" and its entity id; typeName names its type bean. */
    fun prototype(name: String, typeName: String? = null): XdCustomFieldPrototype = tx {
        XdCustomFieldPrototype.new { this.name = name; id = "pending"; this.typeName = typeName }
            .apply { id = "__CUSTOM_FIELD__" + entity.toIdString() }
    }

    /** The field, with a new bundle of the named values, in the project (attached when it is not yet); the values in their order. */
    fun bundleField(project: XdProject, prototype: XdCustomFieldPrototype, values: List<String>, bundle: XdBundle? = null): List<XdField> = tx {
        val elements = values.map { XdField.new { name = it } }
        val theBundle = bundle ?: XdBundle.new()
        theBundle.children.addAll(elements)
        val field = prototype.getProjectCustomField(project) ?: XdBundleProjectCustomField.new { this.prototype = prototype; this.project = project }
        field.entity.setLink("bundle", theBundle.entity)
        elements
    }

    /** Sets the values of a bundle field in the issue (the change is recorded as an event). */
    fun setValues(issue: XdIssue, prototype: XdCustomFieldPrototype, vararg values: XdEntity) = tx {
        issue.entity.deleteLinks(prototype.id)
        values.forEach { issue.entity.addLink(prototype.id, it.entity) }
    }

    fun importedEvent(issue: XdIssue, author: XdUser, timestamp: Long, type: InMemoryEventType = InMemoryEventType.ADD): XdImportedEvent =
        tx { XdImportedEvent.new(issue.entity, author, type, timestamp, null, null) }

    fun unique(prefix: String) = prefix + counter.incrementAndGet()
}
