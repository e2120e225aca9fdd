/*
 * Builder-receiver lambda that yields the header text for the category ID column.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ActivityRestDocCategoryIdHeader: GapDocStringBuilder.() -> Any = { "Activity category ID" }
