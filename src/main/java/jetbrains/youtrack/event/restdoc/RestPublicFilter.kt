/*
 * Predicate that passes only event category classes carrying the RestPublic annotation.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.rest.RestPublic

/**
 * Keeps event categories annotated with RestPublic.
 */
object RestPublicFilter : (Class<out EventCategory>) -> Boolean {
    override operator fun invoke(it: Class<out EventCategory>): Boolean {
        // Annotations on a superclass count only if RestPublic is declared @Inherited.
        return it.isAnnotationPresent(RestPublic::class.java)
    }
}
