package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The builder receiver goes unused; the returned string is the whole description.
 */
internal val ActivityRestDocTargetMemberDoc: GapDocStringBuilder.() -> Any = description@ {
    return@description "The name of the property of the target entity, which was modified."
}
