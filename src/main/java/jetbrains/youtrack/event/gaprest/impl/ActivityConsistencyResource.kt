/*
 * Offers an internal POST endpoint, bound to one issue, that runs recordProjectToFieldEvents for
 * that issue. Only a logged-in user with ADMIN_UPDATE_APP may trigger it.
 */
package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.ForbiddenException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.persistent.recordProjectToFieldEvents
import jetbrains.youtrack.gaprest.RestInternal

open class ActivityConsistencyResource(private val issue: XdIssue) {
    @POST
    @Produces("application/json")
    @RestInternal

    @Path("recordProjectToFieldEvents")
    fun recordProjectToFieldEvents(): Boolean {
        // The permission check runs before any recording. A refused call changes nothing and ends
        // as HTTP 403 through ForbiddenException.
        return if (security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) {
            recordProjectToFieldEvents(issue)
            true
        } else {
            throw ForbiddenException("Do not have permission to update activities consistency")
        }
    }
}
