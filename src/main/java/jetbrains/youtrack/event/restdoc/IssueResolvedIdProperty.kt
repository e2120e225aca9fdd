/*
 * A reflection reference to the nullable String id of IssueResolvedActivityItem; calling get on an
 * item reads it.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueResolvedActivityItem

import kotlin.reflect.KProperty1

internal val IssueResolvedIdProperty: KProperty1<IssueResolvedActivityItem, String?> = IssueResolvedActivityItem::id
