package jetbrains.youtrack.event.restdoc

import kotlin.reflect.KClass

/**
 * A separate object from ActivityRestDocAnyClass that likewise always returns Any::class.
 */
internal object ActivityRestDocAnyClass2 : Function0<KClass<*>> {
	override fun invoke(): KClass<*> = Any::class
}
