/*
 * Property reference reading IssueKey.id; get casts its Any? receiver, so a null receiver or one
 * that is not an IssueKey throws.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueKey
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueKeyIdProperty : PropertyReference1Impl(IssueKey::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as IssueKey).id
    }
}
