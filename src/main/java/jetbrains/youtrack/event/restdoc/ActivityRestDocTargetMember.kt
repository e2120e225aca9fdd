/*
 * Unbound property reference to ActivityItem's targetMember, kept for documentation.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem

internal val ActivityRestDocTargetMember = ActivityItem::targetMember
