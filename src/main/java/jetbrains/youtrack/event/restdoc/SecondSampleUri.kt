/*
 * Returns the second sample's request URI. The start and end values are millisecond timestamps
 * bounding the range stated in SecondSampleDescription.
 */
package jetbrains.youtrack.event.restdoc

internal object SecondSampleUri : (() -> kotlin.String) {
    override fun invoke(): kotlin.String {
        return "https://example.youtrack.cloud/api/issues/2-31/activities?fields=id,author(name,login),timestamp,target(id,text)&amp;categories=CommentsCategory,WorkItemCategory&amp;start=1640995200000&amp;end=1672531200000"
    }
}
