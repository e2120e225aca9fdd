// Stand-in for the host's older name of the configuration parameters: the same values as jetbrains.charisma.main.config.
package jetbrains.charisma.main

object ConfigurationParameter {
    @JvmStatic
    fun getParameter(key: String): String? = jetbrains.charisma.main.config.ConfigurationParameter.getParameter(key)
}
