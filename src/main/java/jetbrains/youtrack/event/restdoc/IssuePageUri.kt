/*
 * Builds the sample URI for one issue's activities page. It requests cursors plus each activity's
 * author and timestamp, limited to seven categories.
 */
package jetbrains.youtrack.event.restdoc

object IssuePageUri : () -> String {
    override fun invoke() =
        "https://example.youtrack.cloud/api/issues/2-31/activitiesPage?" +
            "fields=id,beforeCursor,afterCursor,activities(id,author(name,login),timestamp)&amp;" +
            "categories=CommentsCategory" +
            ",IssueCreatedCategory" +
            ",SummaryCategory" +
            ",WorkItemCategory" +
            ",ProjectCategory" +
            ",IssueVisibilityCategory" +
            ",AttachmentsCategory"
}
