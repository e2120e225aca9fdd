/*
 * Holds optional filter values for an activity query, each defaulting to null, so callers set only
 * what they need; as a data class it offers value equality and copy.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

data class ActivityQueryParams(
        val issue: XdIssue? = null,
        val author: XdUser? = null,
        val query: String? = null,
        val categories: List<String>? = null,
        val reverse: Boolean? = null,
        val cursor: String? = null,
        val activityId: String? = null,
        val start: Long? = null,
        val end: Long? = null
)
