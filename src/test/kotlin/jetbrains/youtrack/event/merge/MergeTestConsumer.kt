package jetbrains.youtrack.event.merge

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.api.events.EventMergeConsumer
import org.springframework.stereotype.Component
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A merge consumer for the tests: enabled only for the issues a test names, it keeps what it is given. */
@Component
class MergeTestConsumer : EventMergeConsumer {
    val issues: MutableSet<Entity> = ConcurrentHashMap.newKeySet()
    val merges: MutableList<EventMerge> = CopyOnWriteArrayList()
    val added: MutableList<Entity> = CopyOnWriteArrayList()

    override fun isEnabled(issue: Entity) = issue in issues

    override fun onMerge(merge: EventMerge) {
        merges += merge
    }

    override fun onAddEvent(event: Entity) {
        added += event
    }
}
