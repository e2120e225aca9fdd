/*
 * Builder-receiver lambda that returns fixed description text for the added member and never reads
 * the builder.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ActivityRestDocAddedDoc: GapDocStringBuilder.() -> Any = description@ {
    return@description "Single value or the list of values which were added to a property of the target entity."
}
