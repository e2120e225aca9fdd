// Stand-in for the host's annotations: scripting API markers and the per-application bean scope (one application here, so singleton).
package jetbrains.youtrack.core.annotations

@Target(AnnotationTarget.CLASS)
annotation class LocalScoped

@Target(AnnotationTarget.CLASS)
annotation class ApiClass(val disableExtensionPropertiesSearch: Boolean = false)

enum class ApiScope { PLUGIN }

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class ApiMethod(val scopes: Array<ApiScope> = [])
