// Stand-in for the host's getter of the issue security (the same object as issueSecurity).
package jetbrains.youtrack.persistent.security

fun getIssueSecurity(): IssueSecurity = issueSecurity
