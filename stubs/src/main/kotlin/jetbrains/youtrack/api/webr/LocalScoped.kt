// Stand-in for the host's per-web-application bean scope marker (one application here, so singleton).
package jetbrains.youtrack.api.webr

@Target(AnnotationTarget.CLASS)
annotation class LocalScoped
