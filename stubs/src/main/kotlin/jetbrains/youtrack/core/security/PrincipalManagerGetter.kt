// Stand-in for the host's getter of the principal manager (the same object as principalManager).
package jetbrains.youtrack.core.security

fun getPrincipalManager(): PrincipalManager = principalManager
