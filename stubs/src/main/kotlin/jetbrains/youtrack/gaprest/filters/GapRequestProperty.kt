// Stand-in for the host REST layer's current request, read as a property.
@file:JvmName("GapRequestProperty")

package jetbrains.youtrack.gaprest.filters

/** The request this thread serves, or null outside a request. */
val gapRequest: GapRequest? get() = GapRequest.currentRequest
