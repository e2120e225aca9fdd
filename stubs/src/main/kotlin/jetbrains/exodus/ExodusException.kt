// Stand-in for the host database's general error.
package jetbrains.exodus

open class ExodusException(message: String) : RuntimeException(message)
