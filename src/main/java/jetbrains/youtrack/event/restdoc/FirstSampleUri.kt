package jetbrains.youtrack.event.restdoc

internal object FirstSampleUri : (() -> kotlin.String) {
    override fun invoke(): kotlin.String {
        // Query parameters are joined with &amp; rather than a bare ampersand; keep that form for
        // new ones.
        return "https://example.youtrack.cloud/api/issues/2-31/activities?fields=id,author(name,login),timestamp,target(id,text)&amp;categories=CommentsCategory,IssueCreatedCategory,SummaryCategory,WorkItemCategory,ProjectCategory,IssueVisibilityCategory,AttachmentsCategory"
    }
}
