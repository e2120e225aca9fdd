// Stand-in for the host's older name of the bean lookup.
package jetbrains.springframework.configuration.runtime

object ServiceLocator {
    fun getBean(name: String): Any = jetbrains.youtrack.spring.runtime.ServiceLocator.getBean(name)
}
