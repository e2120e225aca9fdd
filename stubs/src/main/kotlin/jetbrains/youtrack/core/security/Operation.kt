// Stand-in for the host's access operations.
package jetbrains.youtrack.core.security

enum class Operation { READ, READ_BASIC }
