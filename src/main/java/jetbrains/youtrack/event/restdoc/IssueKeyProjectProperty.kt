/*
 * Property reference over IssueKey.project; the descriptor string names the getter and its Project
 * return type, and get casts the receiver before reading it.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueKey
import kotlin.jvm.internal.PropertyReference1Impl

internal object IssueKeyProjectProperty : PropertyReference1Impl(IssueKey::class.java, "project", "getProject()Ljetbrains/charisma/persistent/Project;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as IssueKey).project
    }
}
