/*
 * Unbound property reference to ActivityItem's id member, kept for documentation.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem

internal val ActivityRestDocId = ActivityItem::id
