// Stand-in for the host REST framework's collection resource: a GET on it lists `all`, a GET on `{id}` asks getElementById.
package jetbrains.gap.resource.components

import javax.ws.rs.NotFoundException

interface SequenceGetter<T> {
    /** The elements a GET on the collection lists. */
    val all: Sequence<T>

    /** The sub-resource of one element; throws elementNotFound(id) for an unknown id. */
    fun getElementById(id: String): Any

    /** Wraps one element as the sub-resource that answers its GET. */
    fun getElementResource(element: T): Any

    /** Runs before any access; throws when the caller may not use the collection. */
    fun assertAccess()

    fun elementNotFound(id: String): NotFoundException = NotFoundException("Element with id $id not found")
}
