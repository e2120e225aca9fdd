/*
 * A star-projected reflection reference to the nullable String id of SingleValueActivityItem; it
 * works on items of any type argument.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.SingleValueActivityItem

import kotlin.reflect.KProperty1

internal val SingleValueIdProperty: KProperty1<SingleValueActivityItem<*>, String?> = SingleValueActivityItem<*>::id
