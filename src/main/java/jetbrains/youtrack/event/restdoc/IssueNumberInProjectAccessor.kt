/*
 * Property reference to IssueKey.numberInProject. Its get casts the receiver to IssueKey, so a
 * null or foreign receiver fails the cast.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueKey
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueNumberInProjectAccessor : PropertyReference1Impl(IssueKey::class.java, "numberInProject", "getNumberInProject()J", 0) {
    override fun get(receiver: Any?): Any? = (receiver as IssueKey).numberInProject
}
