/*
 * A reflection reference to the added property of IssueResolvedActivityItem, typed Any?, so the
 * reference fixes no value type.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueResolvedActivityItem

import kotlin.reflect.KProperty1

internal val IssueResolvedAddedProperty: KProperty1<IssueResolvedActivityItem, Any?> = IssueResolvedActivityItem::added
