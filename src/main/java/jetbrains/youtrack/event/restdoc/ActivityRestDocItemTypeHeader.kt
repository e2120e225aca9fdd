/*
 * Builder-receiver lambda that yields the header text for the item type column.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ActivityRestDocItemTypeHeader: GapDocStringBuilder.() -> Any = { "Activity item type" }
