/*
 * Singleton KProperty1 that delegates every member to AttachmentActivityItem::id, a nullable
 * String.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.AttachmentActivityItem
import kotlin.reflect.KProperty1

internal object AttachmentActivityIdProperty : KProperty1<AttachmentActivityItem, String?> by AttachmentActivityItem::id
