/*
 * A reflection reference to the removed property of IssueResolvedActivityItem, typed Any? like the
 * matching added reference.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueResolvedActivityItem

import kotlin.reflect.KProperty1

internal val IssueResolvedRemovedProperty: KProperty1<IssueResolvedActivityItem, Any?> = IssueResolvedActivityItem::removed
