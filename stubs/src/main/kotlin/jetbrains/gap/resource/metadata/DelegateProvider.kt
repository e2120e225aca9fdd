// Stand-in for the host REST framework's entity with delegated members: each member is computed by its delegate when read.
package jetbrains.gap.resource.metadata

import jetbrains.gap.resource.Entity
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class DelegateProvider<T> : Entity()

/** A member computed from its getter on every read. */
fun <R> readOnlyDelegate(getter: () -> R): ReadOnlyProperty<Any?, R> = ReadOnlyProperty { _, _ -> getter() }

/** A member computed from its getter until a value is set. */
fun <R> editableDelegate(getter: () -> R): ReadWriteProperty<Any?, R> = object : ReadWriteProperty<Any?, R> {
    private var set = false
    private var value: R? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): R = if (set) value as R else getter()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: R) {
        this.value = value
        set = true
    }
}
