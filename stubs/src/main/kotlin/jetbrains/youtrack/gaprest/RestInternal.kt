// Stand-in for the host's marker of internal REST API (left out of the public documentation).
package jetbrains.youtrack.gaprest

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class RestInternal
