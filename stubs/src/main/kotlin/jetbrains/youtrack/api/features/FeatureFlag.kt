// Stand-in for the host's feature flags (such as bean "prodFeatureFlag"): on when their configuration key is "true".
package jetbrains.youtrack.api.features

import jetbrains.charisma.main.config.ConfigurationParameter

open class FeatureFlag(private val key: String) {
    open val isEnabled: Boolean get() = ConfigurationParameter.getParameter(key) == "true"
}
