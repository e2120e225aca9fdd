/*
 * An abstract base for history items, each with a timestamp, an optional previous entity version,
 * a resulting version and an author, all supplied by subclasses. compareTo lets items sit in a
 * priority queue, earliest first. createRealAuthor turns a substitute entity into a user and logs
 * a warning that identifies the item through getDebugInfo.
 */
package jetbrains.youtrack.event.refactoring.dto

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.refactoring.HistoryItem
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import mu.KLogging

abstract class AbstractHistoryItem : HistoryItem {

    companion object : KLogging()

    abstract val timestamp: Long

    abstract val versionBefore: Entity?

    abstract val versionAfter: Entity

    abstract val author: XdUser?

    /**
     * Orders items by timestamp, then by the type id of [versionAfter].
     */
    override fun compareTo(other: Any): Int {
        // The `as` cast throws ClassCastException if other does not derive from this class.
        val item = other as AbstractHistoryItem
        val diff = this.timestamp.compareTo(item.timestamp)
        return if (diff == 0) {
            // Equal timestamps fall back to the entity type id: at timestamp 100, type ids 3 and 5
            // compare negative, so the type-3 item comes first.
            this.versionAfter.id.typeId.compareTo(item.versionAfter.id.typeId)
        } else {
            diff
        }
    }

    /**
     * Returns the substitution as an XdUser, or null when the substitution is null, and logs a
     * warning in both cases.
     */
    protected fun createRealAuthor(substitution: Entity?): XdUser? {
        val author = substitution?.toXd<XdUser>()
        return if (author == null) {
            logger.warn {
                """${getDebugInfo()} has unknown author, author in event will be replaced with undefined user"""
            }
            author
        } else {
            logger.warn {
                """${getDebugInfo()} has unknown author, author in event will be replaced with ${author.login}"""
            }
            author
        }
    }

    private fun getDebugInfo(): String {
        // The previous version is preferred for identification, with the resulting version used
        // when there is none.
        val v = versionBefore ?: versionAfter
        val xdV = v.toXd<XdEntity>()
        // The issue is the entity itself if it is one, otherwise its "issue" link, which may be
        // absent.
        val xdIssue = xdV as? XdIssue
            ?: xdV.entity.getLink("issue")?.toXd<XdIssue>()

        // Builds "type:id", adding the readable issue id in parentheses only when an issue was
        // found.
        return buildString {
            append(xdV.entity.type)
            append(":")
            append(xdV.entityId)
            if (xdIssue != null) {
                append(" (${xdIssue.idReadable})")
            }
        }
    }
}
