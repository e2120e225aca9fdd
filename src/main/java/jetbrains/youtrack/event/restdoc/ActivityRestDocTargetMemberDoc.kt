package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ActivityRestDocGroupTargetMemberDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The name of property changed in the target entity."
    }
}

/**
 * Holds two fixed descriptions of the changed target property: an object taking the builder as a
 * parameter, and an internal lambda with the builder as receiver.
 */
internal val ActivityRestDocTargetMemberDoc: GapDocStringBuilder.() -> Any = description@ {
    return@description "The name of the property of the target entity, which was modified."
}
