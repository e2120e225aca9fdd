/*
 * Exposes EventPerformanceLogger's companion logger as a top-level read-only property.
 */
@file:JvmName("EventPerformanceLoggerKt")

package jetbrains.youtrack.event

import mu.KLogger

val eventPerformanceLogger: KLogger get() = EventPerformanceLogger.logger
