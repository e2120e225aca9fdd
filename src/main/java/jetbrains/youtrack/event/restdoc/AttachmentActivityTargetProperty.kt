/*
 * Singleton KProperty1 that delegates to AttachmentActivityItem::target, whose value is typed only
 * as a nullable Entity.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.event.gaprest.impl.AttachmentActivityItem
import kotlin.reflect.KProperty1

internal object AttachmentActivityTargetProperty : KProperty1<AttachmentActivityItem, Entity?> by AttachmentActivityItem::target
