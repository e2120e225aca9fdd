// Stand-in for the host's base of services that the service locator initialises: onAfterInit runs once every bean exists.
package jetbrains.springframework.configuration.runtime

import org.springframework.beans.factory.SmartInitializingSingleton

abstract class ServiceLocatorAdapter : SmartInitializingSingleton {
    /** Names of the beans to initialise before this one. */
    open fun getDependeeNames(): List<String> = emptyList()

    open fun onAfterInit() {}

    override fun afterSingletonsInstantiated() = onAfterInit()
}
