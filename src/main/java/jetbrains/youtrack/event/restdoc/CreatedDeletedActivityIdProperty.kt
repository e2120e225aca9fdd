/*
 * Singleton KProperty1 that delegates, through star projection, to the id of a
 * CreatedDeletedActivityItem with any type argument.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.CreatedDeletedActivityItem
import kotlin.reflect.KProperty1

internal object CreatedDeletedActivityIdProperty : KProperty1<CreatedDeletedActivityItem<*>, String?> by CreatedDeletedActivityItem<*>::id
