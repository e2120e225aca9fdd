/*
 * A reflection reference to the nullable Issue in the target property of IssueCreatedActivityItem;
 * calling get on an item reads that issue.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.event.gaprest.impl.IssueCreatedActivityItem

import kotlin.reflect.KProperty1

internal val IssueCreatedTargetProperty: KProperty1<IssueCreatedActivityItem, Issue?> = IssueCreatedActivityItem::target
