/*
 * Builds the reflective KType List<ActivityItem> on each call.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection
import kotlin.reflect.full.createType

/**
 * The invariant projection yields exactly List<ActivityItem>, not List<out ActivityItem>.
 */
internal val ActivitiesType: Function0<KType> = {
  List::class.createType(listOf(KTypeProjection.invariant(ActivityItem::class.createType())))
}
