// Stand-in for the host's per-web-application bean containers: one application and no servlet container here.
package jetbrains.youtrack.spring.controller

import javax.servlet.ServletContext

class BeanContainer(val context: ServletContext?)

object WebLocalScope {
    /** The container of the current thread: the single one of this host, which runs without a servlet context. */
    val container: BeanContainer = BeanContainer(null)

    /** Runs the block with [container] as the thread's container; with the single container here, it is already. */
    fun <T> runIn(container: BeanContainer, block: () -> T): T = block()
}
