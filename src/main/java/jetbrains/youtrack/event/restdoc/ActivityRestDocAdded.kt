/*
 * Unbound property reference to ActivityItem's added member, kept for documentation.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem

internal val ActivityRestDocAdded = ActivityItem::added
