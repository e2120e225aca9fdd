/*
 * Reads the configuration parameter named by optionKey. When it parses as a Long, it passes null
 * and that value to deleteObsoleteRealEvents and returns true. Otherwise it warns and returns
 * false.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.charisma.main.config.ConfigurationParameter
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class ReusableRefactoringRemoveObsoleteEvents : ReusableEventRefactoring() {
    override val optionKey = "jetbrains.youtrack.event.deleteEventsTo"

    init {
        ordinal = 0
    }

    companion object : KLogging()

    override fun doApply(): Boolean {
        val parameter = ConfigurationParameter.getParameter(optionKey)
        /**
         * A missing parameter or text such as 12a gives null here, which leads to the warning and
         * a false result.
         */
        val toId = parameter?.toLongOrNull()
        if (toId != null) {
            logger.info { "Applying key $optionKey=$toId" }
            deleteObsoleteRealEvents(null, toId, "Event deletion")
            return true
        }
        logger.warn { "Didn't apply key $optionKey=$parameter due to wrong number format" }
        return false
    }
}
