/*
 * Returns the HTML description of the first sample, naming seven activity categories and the
 * fields fetched per item. This category list should stay in step with the categories parameter in
 * FirstSampleUri.
 */
package jetbrains.youtrack.event.restdoc

internal object FirstSampleDescription : (() -> kotlin.String) {
    override fun invoke(): kotlin.String {
        return "<p>This sample retrieves issue activity items of the following <a href=\"https://www.jetbrains.com/help/youtrack/devportal/api-entity-ActivityCategory.html\">categories</a>:</p><list><li>CommentsCategory</li><li>IssueCreatedCategory</li><li>SummaryCategory</li><li>WorkItemCategory</li><li>ProjectCategory</li><li>IssueVisibilityCategory</li><li>AttachmentsCategory</li></list><p>For each activity item, we request the item ID, the name and login of the author, the timestamp, and the target item.</p>"
    }
}
