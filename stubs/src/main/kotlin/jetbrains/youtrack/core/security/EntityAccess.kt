// Stand-in for the host's access check of an entity by the logged-in user.
package jetbrains.youtrack.core.security

import kotlinx.dnq.XdEntity

fun XdEntity.isAccessible(operation: Operation): Boolean = security.isAccessible(this, operation)
