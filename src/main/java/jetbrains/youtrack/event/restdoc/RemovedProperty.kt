/*
 * Exposes TextCustomFieldActivityItem::removed as a named object, delegating every KProperty1
 * member to it.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.category.custom.TextCustomFieldActivityItem
import kotlin.reflect.KProperty1

object RemovedProperty : KProperty1<TextCustomFieldActivityItem, String?> by TextCustomFieldActivityItem::removed
