// Stand-in for the host's event merge contract: a run of one author's consecutive events, and the beans that receive such runs.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity

interface EventMerge {
    val events: List<Event>
    val container: Entity
    val author: Entity
    val id: String
    val lastTimestamp: Long
    /** Net changes of the run, one per changed member. */
    val cumulativeEvents: List<Event>
    val cumulativeProxyEvents: List<Event>
}

interface EventMergeConsumer {
    fun isEnabled(issue: Entity): Boolean

    fun onMerge(merge: EventMerge)

    fun onAddEvent(event: Entity)
}
