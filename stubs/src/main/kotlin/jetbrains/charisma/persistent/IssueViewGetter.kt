// Stand-in for the host's REST view of an issue entity, in function form (the same view as asIssue).
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity

fun Entity.getAsIssue(): Issue = asIssue
