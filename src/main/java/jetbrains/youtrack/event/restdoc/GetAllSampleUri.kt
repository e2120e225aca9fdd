/*
 * Builds the sample URI, which requests chosen fields for two categories and skips 30 items to
 * return 3. The ampersands are HTML-escaped.
 */
package jetbrains.youtrack.event.restdoc

internal object GetAllSampleUri : () -> String {
    override fun invoke() = "https://example.youtrack.cloud/api/activities" +
            //URI params
            "?fields=id,author(id,login,name),timestamp,added(id,idReadable),target(id,idReadable)" +
            "&amp;categories=IssueCreatedCategory,CommentsCategory" +
            "&amp;\$skip=30" +
            "&amp;\$top=3"
}
