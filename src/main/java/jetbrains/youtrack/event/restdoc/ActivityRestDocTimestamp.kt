/*
 * Unbound property reference to ActivityItem's timestamp member, kept for documentation.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem

internal val ActivityRestDocTimestamp = ActivityItem::timestamp
