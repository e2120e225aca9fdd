/*
 * Fetches the comment add event source bean from Spring by name on every access, so no instance is
 * cached here.
 */
@file:JvmName("CommentAddEventSourceKt")

package jetbrains.youtrack.event.source

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueCommentAddEventSource: CommentAddEventSource get() = ServiceLocator.getBean("commentAddEventSource") as CommentAddEventSource
