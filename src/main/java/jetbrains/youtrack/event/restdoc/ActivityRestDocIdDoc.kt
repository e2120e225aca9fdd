/*
 * Builder-receiver lambda that returns fixed description text for the id member.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ActivityRestDocIdDoc: GapDocStringBuilder.() -> Any = description@ {
    return@description "The ID of the activity item."
}
