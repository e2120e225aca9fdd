// Stand-in for the host's security context: the entity whose security settings apply while a block runs on the thread.
package jetbrains.charisma.context

import kotlinx.dnq.XdEntity

class SecurityContext(val entity: XdEntity) {
    companion object {
        private val current = ThreadLocal<SecurityContext?>()

        /** The context installed on this thread, or null. */
        val value: SecurityContext? get() = current.get()

        internal fun <R> with(context: SecurityContext, block: () -> R): R {
            val before = current.get()
            current.set(context)
            try {
                return block()
            } finally {
                current.set(before)
            }
        }
    }
}

/** Runs [block] with [context] installed on the thread and gives back its value; the previous context is restored after. */
fun <R> withSecurityContext(context: SecurityContext, block: () -> R): R = SecurityContext.with(context, block)
