// Stand-in for the host REST layer's handle on the transient entity store, in function form.
@file:JvmName("TransientEntityStoreGetter")

package jetbrains.youtrack.gaprest

/** The store the REST resources read, typed loosely; callers cast it. */
fun getTransientEntityStore(): Any = transientEntityStore
