/*
 * A reflection reference to the nullable String id of IssueCreatedActivityItem; calling get on an
 * item reads it.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueCreatedActivityItem

import kotlin.reflect.KProperty1

internal val IssueCreatedIdProperty: KProperty1<IssueCreatedActivityItem, String?> = IssueCreatedActivityItem::id
