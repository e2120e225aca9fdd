package jetbrains.youtrack.event.restdoc

import kotlin.reflect.KClass

/**
 * A separate object from ActivityRestDocRemovedType that likewise always returns Any::class.
 */
internal object ActivityRestDocTargetType : Function0<KClass<*>> {
	override fun invoke(): KClass<*> = Any::class
}
