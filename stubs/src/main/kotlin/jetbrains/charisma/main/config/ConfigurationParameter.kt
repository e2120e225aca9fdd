// Stand-in for the host's configuration parameters: values set as JVM system properties (-Dkey=value).
package jetbrains.charisma.main.config

object ConfigurationParameter {
    /** The value of the key, or null when it is not set. */
    @JvmStatic
    fun getParameter(key: String): String? = System.getProperty(key)
}
