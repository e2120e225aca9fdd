package jetbrains.youtrack.event.rollback.multiplier

import jetbrains.youtrack.persistent.XdIssueComment

/**
 * Expands the creation event of an issue comment into the creation and the text set with it.
 */
class AddIssueCommentEventMultiplier : AbstractAddCommentEventMultiplier() {
    override val targetEntityType: String = XdIssueComment.entityType
}
