// Stand-in for the host's property delegate of container-bound beans: the value is computed on each read, in the bean's container and a transaction.
package jetbrains.youtrack.api.webr

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.controller.WebLocalScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LocalScopedDelegate<T>(private val compute: () -> T) : ReadOnlyProperty<ContainerAware, T> {
    override fun getValue(thisRef: ContainerAware, property: KProperty<*>): T =
        WebLocalScope.runIn(thisRef.container) { transactional { compute() } }
}
