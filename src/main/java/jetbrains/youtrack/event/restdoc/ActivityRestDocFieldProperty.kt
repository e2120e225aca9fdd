/*
 * Delegates all KProperty1 members to ActivityItem::field, reading the item's nullable FilterField
 * value.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.keyword.FilterField
import jetbrains.youtrack.event.gaprest.ActivityItem
import kotlin.reflect.KProperty1

internal object ActivityRestDocFieldProperty : KProperty1<ActivityItem, FilterField?> by ActivityItem::field
