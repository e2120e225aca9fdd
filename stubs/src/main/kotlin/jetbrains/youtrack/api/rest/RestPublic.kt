// Stand-in for the host's marker of public REST API (documented for every client).
package jetbrains.youtrack.api.rest

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class RestPublic
