// Stand-in for the host's REST view of an issue attachment.
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.Attachment

open class IssueAttachment : Attachment()
