/*
 * Lambda reporting Any::class as the type of the added member's values.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.reflect.KClass

internal val ActivityRestDocAddedType: () -> KClass<*> = type@ {
    return@type Any::class
}
