/*
 * Exposes the eventRendererDispatch bean as a top-level property, fetched from the service locator
 * on each access.
 */
@file:JvmName("EventRendererDispatchImplKt")

package jetbrains.youtrack.event.renderer

import jetbrains.charisma.event.EventRendererDispatch
import jetbrains.springframework.configuration.runtime.ServiceLocator

val eventRendererDispatch: EventRendererDispatch
    get() = ServiceLocator.getBean("eventRendererDispatch") as EventRendererDispatch
