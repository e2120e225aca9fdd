// Stand-in for the host's other name of the star service (bean "starService"): the same type as in jetbrains.charisma.persistent.issueFolders.
package jetbrains.charisma.smartui.watchFolder

typealias StarService = jetbrains.charisma.persistent.issueFolders.StarService
