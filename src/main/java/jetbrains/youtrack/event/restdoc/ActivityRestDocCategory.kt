/*
 * Unbound property reference to ActivityItem's category member, kept for documentation.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem

internal val ActivityRestDocCategory = ActivityItem::category
