/*
 * A reflection reference to the nullable added list of IssueCreatedActivityItem; calling get on an
 * item reads it.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.IssueCreatedActivityItem

import kotlin.reflect.KProperty1

internal val IssueCreatedAddedProperty: KProperty1<IssueCreatedActivityItem, List<*>?> = IssueCreatedActivityItem::added
