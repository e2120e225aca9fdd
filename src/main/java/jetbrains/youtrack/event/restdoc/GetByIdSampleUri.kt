/*
 * Builds the sample URI for one activity, selecting the same fields as the list sample.
 */
package jetbrains.youtrack.event.restdoc

internal object GetByIdSampleUri : () -> String {
    override fun invoke() = "https://example.youtrack.cloud/api/activities/4-3.0-0" +
            //URI params
            "?fields=id,author(id,login,name),timestamp,added(id,idReadable),target(id,idReadable)"
}
