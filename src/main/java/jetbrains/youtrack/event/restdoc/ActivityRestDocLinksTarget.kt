/*
 * Exposes the target property reference of LinksActivityItem as a top-level value.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.LinksActivityItem

val ActivityRestDocLinksTarget = LinksActivityItem::target
