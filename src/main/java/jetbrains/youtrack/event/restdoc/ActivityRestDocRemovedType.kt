/*
 * Returns Any::class, matching the Any? type of ActivityItem.removed.
 */
package jetbrains.youtrack.event.restdoc

import kotlin.reflect.KClass

internal object ActivityRestDocRemovedType : Function0<KClass<*>> {
	override fun invoke(): KClass<*> = Any::class
}
