// Stand-in for the host's REST view of a bundle element (an enum value, a state, a version): a custom field value held as a link.
package jetbrains.charisma.customfields.rest

import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class BundleElement : DatabaseEntity() {
    /** The element's name, e.g. "Critical". */
    val name: String? get() = entity?.getProperty("name") as String?
}
