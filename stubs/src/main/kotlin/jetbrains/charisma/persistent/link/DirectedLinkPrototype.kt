// Stand-in for the host's link type seen from one side: outward (from the source) or inward (from the target).
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.persistent.XdIssueLinkPrototype

class DirectedLinkPrototype(val prototype: XdIssueLinkPrototype, val outward: Boolean)
