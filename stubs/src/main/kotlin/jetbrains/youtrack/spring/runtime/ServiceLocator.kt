// Stand-in for the host's bean lookup over the Spring context that the example host starts.
package jetbrains.youtrack.spring.runtime

import org.springframework.context.ApplicationContext

object ServiceLocator {
    lateinit var context: ApplicationContext

    @Suppress("UNCHECKED_CAST")
    fun <T> getBean(name: String): T = context.getBean(name) as T
}
