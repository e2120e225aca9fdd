// Stand-in for the host's refactoring runner: the base types of one-time refactorings and user jobs, the applied-marks store, and a runner that applies them as the host does.
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.persistent.XdApplicationMetaData
import mu.KLogger
import mu.KotlinLogging
import java.util.concurrent.ConcurrentHashMap

/** Names (fully qualified class names) of the refactorings marked applied. */
object AppliedRefactorings {
    private val applied = ConcurrentHashMap.newKeySet<String>()

    fun isApplied(name: String): Boolean = name in applied

    fun markApplied(name: String) {
        applied += name
    }
}

/**
 * A data refactoring. The runner asks [shouldApply] and then calls [apply], inside a transaction
 * when [requireTnx]; the refactoring itself calls [markApplied] when it is done for good.
 */
abstract class XdRefactoring {

    open val name: String get() = javaClass.simpleName

    open fun requireTnx(): Boolean = true

    /** By default a refactoring applies once: until it is marked applied. */
    open fun shouldApply(): Boolean = !isRefactoringApplied(javaClass.name)

    open fun shouldApply(meta: XdApplicationMetaData): Boolean = shouldApply()

    open fun apply() {}

    open fun apply(meta: XdApplicationMetaData) = apply()

    fun markApplied() = AppliedRefactorings.markApplied(javaClass.name)

    fun isRefactoringApplied(className: String): Boolean = AppliedRefactorings.isApplied(className)
}

/**
 * A refactoring run as a recurring user job: after an initial delay, [doAction] is called every
 * recursive delay with the cursor it returned last time and the batch size; the job is over when
 * the cursor stops changing. Delays and batch size may be overridden by configuration keys.
 */
abstract class UserJobRecursiveRefactoring : XdRefactoring() {

    val logger: KLogger = KotlinLogging.logger(javaClass.name)

    val shortName: String get() = javaClass.simpleName

    abstract fun getDefaultInitialDelay(): Long

    abstract fun getDefaultRecursiveDelay(): Long

    abstract fun getDefaultBatchSize(): Long

    abstract fun getKeyNameInitialDelay(): String

    abstract fun getKeyNameRecursiveDelay(): String

    abstract fun getKeyNameBatchSize(): String

    abstract fun initCursor(): Long

    /** Processes one batch from [cursor] and returns the next cursor. */
    abstract fun doAction(cursor: Long, batchSize: Long): Long

    /** The configured value of [key], or [default] when it is unset or not a number. */
    fun getLongParameter(key: String, default: Long): Long = ConfigurationParameter.getParameter(key)?.toLongOrNull() ?: default

    val initialDelay: Long get() = getLongParameter(getKeyNameInitialDelay(), getDefaultInitialDelay())

    val recursiveDelay: Long get() = getLongParameter(getKeyNameRecursiveDelay(), getDefaultRecursiveDelay())

    val batchSize: Long get() = getLongParameter(getKeyNameBatchSize(), getDefaultBatchSize())
}

/** Runs refactorings the way the host does at start-up, and user jobs step by step. */
object RefactoringRunner {
    private val logger = KotlinLogging.logger {}

    /** Applies each refactoring that should apply, in the given order. Returns those applied. */
    fun run(refactorings: List<XdRefactoring>): List<XdRefactoring> = refactorings.filter { run(it) }

    fun run(refactoring: XdRefactoring): Boolean {
        val meta = xdApplicationMetaData
        val body = {
            if (refactoring.shouldApply(meta)) {
                logger.info { "Applying refactoring '${refactoring.name}'" }
                refactoring.apply(meta)
                true
            } else {
                false
            }
        }
        return if (refactoring.requireTnx()) TransientStoreContainer.store.transactional { body() } else body()
    }

    /**
     * Runs the job from its initial cursor until the cursor stops changing or [maxSteps] steps are
     * done (the delays are not waited for). Returns the cursors, the initial one first.
     */
    fun runUserJob(job: UserJobRecursiveRefactoring, maxSteps: Int = Int.MAX_VALUE): List<Long> {
        if (!job.shouldApply()) return emptyList()
        val cursors = mutableListOf(job.initCursor())
        while (cursors.size <= maxSteps) {
            val next = job.doAction(cursors.last(), job.batchSize)
            if (next == cursors.last()) break
            cursors += next
        }
        return cursors
    }
}
