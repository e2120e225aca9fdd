/*
 * Modify event source for effective issue history that reads XdImportedEvent entities, so it only
 * answers selectors asking for imported events.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.XdImportedEvent

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.toXd

import org.springframework.stereotype.Component

@Component
class EffectiveIssueImportedEventSource : EffectiveIssueModifyEventSource<XdEntityType<out XdImportedEvent>>() {

  companion object {
    const val TYPE = "EffectiveIssueImportedHistory"

    private const val ID = "EIH"
  }

  override val ordinal: Int get() = 10250

  override val type get() = TYPE

  override val sourceId get() = ID

  override val xdEventType: XdEntityType<XdImportedEvent> get() = XdImportedEvent

  /**
   * With no container, the source matches as soon as any imported event exists; with a container,
   * the container must be of this source's container type and have an event sequence type.
   */
  override fun matchImported(selector: EventSelector): Boolean {
    if (!selector.imported) return false
    return when (val container = selector.container) {
      null -> XdImportedEvent.all().firstOrNull() != null
      else -> container.type == containerType && container.toXd<XdEntity>().eventSequenceType != null
    }
  }
}
