package jetbrains.youtrack.event.restdoc

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for the activities resource; all of its configuration comes from
 * ActivityRestDocSetup.
 */
class ActivityRestDoc : GapDocContainer(ActivityRestDocSetup) {
    companion object {
        /**
         * Link to the documented entity; a generic parameter "T" gives the text "ActivityItem&lt;T&gt;",
         * while the link target stays the bare simple name.
         */
        fun link(e: Class<out Entity>, parameter: String? = null): String {
            val generic = parameter?.let { "&lt;$it&gt;" } ?: ""
            return jetbrains.youtrack.gaprest.doc.model.link(e.simpleName, e.simpleName + generic)
        }
    }
}
