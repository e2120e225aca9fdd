/*
 * A star-projected reference to the added property of SingleValueActivityItem; it applies to items
 * of any type argument and yields Any?.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.SingleValueActivityItem

import kotlin.reflect.KProperty1

internal val SingleValueAddedProperty: KProperty1<SingleValueActivityItem<*>, Any?> = SingleValueActivityItem<*>::added
