/*
 * Fetches the eventOriginPool bean through ServiceLocator and casts it to EventOriginPool.
 */
@file:JvmName("EventOriginPoolKt")

package jetbrains.youtrack.event.origin

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getEventOriginPool(): EventOriginPool = ServiceLocator.getBean("eventOriginPool") as EventOriginPool
