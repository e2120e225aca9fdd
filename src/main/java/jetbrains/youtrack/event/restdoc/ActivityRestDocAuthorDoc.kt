/*
 * Builder-receiver lambda that returns fixed description text for the author member and ignores
 * the builder.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ActivityRestDocAuthorDoc: GapDocStringBuilder.() -> Any = description@ {
    return@description "The user who performed the action."
}
