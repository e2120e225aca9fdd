/*
 * Unbound property reference to ActivityItem's author member, kept for documentation.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem

internal val ActivityRestDocAuthor = ActivityItem::author
