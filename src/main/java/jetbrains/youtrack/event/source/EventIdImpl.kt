/*
 * Event id made of an optional target id and an optional event id, printed as target, separator,
 * event; a null side is written as UNDEFINED_ID, so two nulls give 0-0.0-0.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityId

internal class EventIdImpl(override val xdTargetId: EntityId?, override val xdEventId: EntityId?) : EventId {

  override fun toString(): String = "${xdTargetId ?: UNDEFINED_ID}$SEPARATOR${xdEventId ?: UNDEFINED_ID}"

  companion object {
    const val UNDEFINED_ID = "0-0"
    const val SEPARATOR = "."
  }
}
