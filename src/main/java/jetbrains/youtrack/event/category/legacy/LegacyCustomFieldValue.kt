/*
 * REST entity for a legacy field value that is always accessible and whose id is its name; reading
 * id while name is null throws a NullPointerException.
 */
package jetbrains.youtrack.event.category.legacy

import jetbrains.gap.resource.Entity

open class LegacyCustomFieldValue(open val name: String? = null) : Entity() {
    override fun isAccessible() = true

    override val id: String get() {
        return name!!
    }
}
