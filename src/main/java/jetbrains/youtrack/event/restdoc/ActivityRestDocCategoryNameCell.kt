/*
 * Returns a lambda that captures createActivityData and yields the simple name of its
 * categoryClass.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal fun ActivityRestDocCategoryNameCell(createActivityData: CreateActivityData): GapDocStringBuilder.() -> Any = { createActivityData.categoryClass.simpleName }
