// Stand-in for the host's handle on the application metadata.
package jetbrains.charisma.persistent

import jetbrains.youtrack.persistent.XdApplicationMetaData

val xdApplicationMetaData: XdApplicationMetaData get() = XdApplicationMetaData.get()
