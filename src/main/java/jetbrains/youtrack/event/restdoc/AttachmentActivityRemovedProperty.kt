/*
 * Singleton KProperty1 that delegates all of its members to the AttachmentActivityItem::removed
 * property reference.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.AttachmentActivityItem
import kotlin.reflect.KProperty1

internal object AttachmentActivityRemovedProperty : KProperty1<AttachmentActivityItem, List<*>?> by AttachmentActivityItem::removed
