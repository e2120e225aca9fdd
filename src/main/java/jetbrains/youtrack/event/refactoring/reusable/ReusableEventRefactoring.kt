/*
 * Base for refactorings that can run through the normal apply path or on demand through
 * applyReusable, both gated on a non-blank configuration value under the subclass's optionKey.
 * Both paths reach execute, which wraps the subclass's doApply and turns any thrown error into a
 * logged false result.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.refactoring.XdRefactoring
import mu.KLogging

abstract class ReusableEventRefactoring : XdRefactoring() {

    companion object : KLogging()

    abstract val optionKey : String
    
    var ordinal = 0

    override fun apply() {
        execute()
        // Runs after execute whatever Boolean it returns, because execute catches every Throwable
        // itself.
        markApplied()
    }

    override fun shouldApply() = super.shouldApply() && shouldApplyReusable()

    /**
     * A missing parameter yields null, and null == true is false, so only a present non-blank
     * value enables the run.
     */
    private fun shouldApplyReusable() = ConfigurationParameter.getParameter(optionKey)?.isNotBlank() == true

    /**
     * Unlike apply, this path never calls markApplied, and it returns false when the option is
     * unset.
     */
    fun applyReusable() = if (shouldApplyReusable()) {
        logger.info { "Applying key $optionKey" }
        execute()
    } else {
        false
    }

    // Runs the refactoring with the rule engine and issue event listeners switched off
    private fun execute(): Boolean {
        val toggles :Array<ThreadLocalToggle> = arrayOf<ThreadLocalToggle>(ruleEngineDisabled, eventIssueListenerDisabled)
        return toggles.runWith {
            try {
                doApply()
            } catch (t: Throwable) {
                logger.warn { "$name refactoring failed due to ${t.message}" }
                false
            }
        }
    }

    protected abstract fun doApply(): Boolean
}
