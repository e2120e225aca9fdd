package jetbrains.youtrack.event.restdoc

/**
 * Parameters are joined by the HTML entity &amp;, and the escaped $ keeps $skip and $top literal.
 */
object PageUri : () -> String {
    override fun invoke() =
        "https://example.youtrack.cloud/api/activitiesPage?" +
        "fields=id,beforeCursor,afterCursor,activities(id,author(name,login),timestamp)&amp;" +
        "categories=IssueCreatedCategory,CommentsCategory&amp;\$skip=30&amp;\$top=3"
}
