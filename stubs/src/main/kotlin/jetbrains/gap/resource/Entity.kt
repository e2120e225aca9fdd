// Stand-in for the host REST framework's entity base class.
package jetbrains.gap.resource

open class Entity {
    /** The id the REST layer writes for this entity; null when it has none. */
    open val id: String? get() = null

    /** Whether the current user may see this entity; the REST layer leaves out those that may not. */
    protected open fun isAccessible(): Boolean = true

    private val provided = java.util.Collections.synchronizedSet(HashSet<String>())

    /** Whether the request body gave [property]; the REST layer marks the members it read. */
    fun provides(property: kotlin.reflect.KProperty<*>): Boolean = property.name in provided

    /** What the REST layer calls for each member it read from the request body. */
    fun markProvided(vararg names: String) {
        provided += names
    }
}
