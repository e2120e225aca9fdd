/*
 * Groups a run of events into one merge and folds the events into cumulative events, one per
 * target and member name. The id and timestamps come from the first and last events.
 * cumulativeEvents is built lazily, once, by walking the events in order into an insertion-ordered
 * map. When a REMOVE is folded in, earlier link and property changes of the same target are
 * annihilated. cumulativeProxyEvents wraps each surviving cumulative event in a proxy.
 */
package jetbrains.youtrack.event.merge

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.api.events.XdEventType

class EventMergeImpl(override val events: List<Event>) : EventMerge {

  companion object {
    /**
     * A literal dollar sign, escaped so the string is not read as a template.
     */
    private const val CUMULATION_DELIMITER = "${'$'}"
    private const val ID_DELIMITER = "#"
    private const val UNDEFINED_XD_EVENT = "0-0"
    private const val EMPTY_MERGE_ID = "empty"
  }

  override val container: Entity
    get() = events.first().container

  override val author get() = events.first().author.entity

  /**
   * For first and last entity ids A and B, the id is "A#B". A missing entity is written as 0-0.
   */
  override val id: String = if (events.isEmpty()) {
    EMPTY_MERGE_ID
  } else {
    StringBuilder().append(events.first().entity?.toIdString() ?: UNDEFINED_XD_EVENT)
      .append(ID_DELIMITER)
      .append(events.last().entity?.toIdString() ?: UNDEFINED_XD_EVENT)
      .toString()
  }

  /**
   * Local ids of events that have an entity, without duplicates, in order of first appearance.
   */
  val eventIds: List<Long> = events.mapNotNull { it.entity?.id?.localId }.distinct()

  val firstTimestamp = events.first().timestamp
  override val lastTimestamp = events.last().timestamp

  override val cumulativeProxyEvents: List<Event> by lazy {
    cumulativeEvents.map { it.category.createProxyEvent(it) }
  }

  override val cumulativeEvents: List<DirectCumulativeEvent> by lazy {
    val cumulationMap = LinkedHashMap<String, DirectCumulativeEvent>()
    for (event in events) {
      accumulateEvent(cumulationMap, event)
    }
    // Keeps map order and drops cumulative events that ended up empty.
    cumulationMap.filterValues { !it.isEmpty() }.values.toList()
  }

  private fun accumulateEvent(cumulationMap: LinkedHashMap<String, DirectCumulativeEvent>, event: Event) {
    val id = getCumulationId(event)
    // The first event for a key creates its cumulative event, and later events with that key
    // accumulate into it.
    cumulationMap[id]?.accumulate(event) ?: cumulationMap.put(id, DirectCumulativeEvent(id, event))

    // A removal cancels out link and property modifications of the same target
    if (event.type == XdEventType.REMOVE) {
      val target = event.target
      val sameActivities = cumulationMap.values.filter {
        it.target == target && (it.type == XdEventType.MODIFY_LINK || it.type == XdEventType.MODIFY_PROPERTY)
      }
      sameActivities.forEach { it.setAsAnnihilated() }
    }
  }

  private fun getCumulationId(event: Event): String {
    // Maps permittedUser to permittedGroup so changes to both fall under one key.
    val memberName = when (event.memberName) {
      "permittedUser" -> "permittedGroup"
      else -> event.memberName
    }
    // A null member name gives a key that ends with the delimiter.
    return event.target.toIdString() + CUMULATION_DELIMITER + (memberName ?: "")
  }
}
