// Stand-in for the host's security context: the entity whose security settings apply while a block runs on the thread.
package jetbrains.charisma.context

import kotlinx.dnq.XdEntity

class SecurityContext(val entity: XdEntity)

/** Runs [block] under [context] and gives back its value; the stand-in's security checks do not depend on a context. */
fun <R> withSecurityContext(context: SecurityContext, block: () -> R): R = block()
