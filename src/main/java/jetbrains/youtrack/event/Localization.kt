/*
 * Localized messages for event presentation; the two "at {time}" messages take one argument, and
 * lostChange, used as fallback text for field changes, takes none.
 */
package jetbrains.youtrack.event

import jetbrains.youtrack.api.l10n.LocalizationMessagesContainer
import jetbrains.youtrack.api.l10n.localize0
import jetbrains.youtrack.api.l10n.localize1

object Localization : LocalizationMessagesContainer {

    val issueResolvedAt by localize1("IssueResolvedEventAdapter.Issue_was_resolved_at_{time}")
    val issueCreatedAt by localize1("IssueCreatedEventAdapter.Issue_was_created_at_{time}")
    val lostChange by localize0("Events.lost_change")

}
