// Stand-in for the host's beans bound to one web-application bean container.
package jetbrains.youtrack.api.webr

import jetbrains.youtrack.spring.controller.BeanContainer

interface ContainerAware {
    /** The container the bean belongs to. */
    val container: BeanContainer
}
