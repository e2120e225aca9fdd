/*
 * Returns one fixed sample request URI for a single activity.
 */
package jetbrains.youtrack.event.restdoc

object ActivityRestDocSampleUri : () -> String {
    override fun invoke(): String {
        // The dollar sign is escaped so that $type stays literal text instead of a string
        // template, and the fields list matches the keys in the sample response.
        return "https://example.youtrack.cloud/api/issues/2-31/activities/0-0.9-61?fields=id,author(name,login),timestamp,target(id,\$type),targetMember,targetSubMember,removed(id,name),added(id,name)"
    }
}
