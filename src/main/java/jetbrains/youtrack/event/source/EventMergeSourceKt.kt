/*
 * Fetches the EventMergeSource bean for callers that cannot use injection.
 */
@file:JvmName("EventMergeSourceKt")

package jetbrains.youtrack.event.source

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getEventMergeSource(): EventMergeSource = ServiceLocator.getBean("eventMergeSource") as EventMergeSource
