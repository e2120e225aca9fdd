/*
 * Returns the HTML description of the second sample. Its two categories and its time range must
 * match the categories, start and end parameters in SecondSampleUri, or the sample text
 * contradicts its request.
 */
package jetbrains.youtrack.event.restdoc

internal object SecondSampleDescription : (() -> kotlin.String) {
    override fun invoke(): kotlin.String {
        return "<p>This sample retrieves issue activity items of the following <a href=\"https://www.jetbrains.com/help/youtrack/devportal/api-entity-ActivityCategory.html\">categories</a>:</p><list><li>CommentsCategory</li><li>WorkItemCategory</li></list><p>For each activity item, we request the item ID, the name and login of the author, the timestamp, and the target item. We request activity items with timestamps within the range from January 1, 2022 to January 1, 2023.</p>"
    }
}
