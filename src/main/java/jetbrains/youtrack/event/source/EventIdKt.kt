/*
 * Parses the text written by EventIdImpl back into an EventId. The text is split on the separator,
 * and each part becomes an entity id through the current session, except 0-0, which becomes null.
 */
@file:JvmName("EventIdKt")

package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.gaprest.transientEntityStore

import kotlinx.dnq.session

fun String.toEventId(): EventId =
    split(EventIdImpl.SEPARATOR).takeIf {
      // Any other part count, such as text with no dot or with two dots, ends in
      // IllegalArgumentException.
      it.size == 2
    }?.let {
      EventIdImpl(it[0].toEntityId(), it[1].toEntityId())
    } ?: throw IllegalArgumentException("Incorrect event id format: $this")

private fun String.toEntityId(): EntityId? =
    takeIf { it != EventIdImpl.UNDEFINED_ID }?.let {
      transientEntityStore.session.toEntityId(it)
    }
