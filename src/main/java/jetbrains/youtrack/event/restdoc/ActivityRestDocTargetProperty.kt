/*
 * Delegates all KProperty1 members to ActivityItem::target, exposing the item's nullable Entity.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.event.gaprest.ActivityItem
import kotlin.reflect.KProperty1

internal object ActivityRestDocTargetProperty : KProperty1<ActivityItem, Entity?> by ActivityItem::target
