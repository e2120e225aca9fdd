// Stand-in for the host's older per-application bean scope marker (one application here, so singleton).
package jetbrains.charisma.main

@Target(AnnotationTarget.CLASS)
annotation class LocalScoped
