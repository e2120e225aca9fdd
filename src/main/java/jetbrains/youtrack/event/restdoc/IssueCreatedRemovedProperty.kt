/*
 * A reflection reference to the nullable removed list of IssueCreatedActivityItem, typed as a list
 * of any element type.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueCreatedActivityItem

import kotlin.reflect.KProperty1

internal val IssueCreatedRemovedProperty: KProperty1<IssueCreatedActivityItem, List<*>?> = IssueCreatedActivityItem::removed
