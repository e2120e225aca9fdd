/*
 * Emits two td cells in order, the category ID header and then the item type header, each filled
 * by calling its header lambda.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.td

internal val ActivityRestDocTableRow: GapDocStringBuilder.() -> Unit = { this.td { ActivityRestDocCategoryIdHeader(this) }
    this.td { ActivityRestDocItemTypeHeader(this) } }
