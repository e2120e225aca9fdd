// Stand-in for the host's JMX grouping of managed beans: the type under which a bean is listed.
package jetbrains.youtrack.core.jmx

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ManagedResourceType(val value: String)
