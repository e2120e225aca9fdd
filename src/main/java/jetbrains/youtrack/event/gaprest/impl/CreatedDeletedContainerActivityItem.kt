/*
 * Base for REST activity items where a container itself was created or deleted. The added and
 * removed lists are therefore always empty, and subclasses supply the container.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal

@RestPublic
public abstract class CreatedDeletedContainerActivityItem<T : Entity>(event: Event? = null) : CreatedDeletedActivityItem<T>(event) {

    /**
     * Read lazily, on first access, from the event's target entity.
     */
    protected val containerEntity: jetbrains.exodus.entitystore.Entity by lazy {
        this.event.target
    }

    @RestInternal
    abstract val container: T

    override val added: List<T>
        get() = emptyList()

    override val removed: List<T>
        get() = emptyList()

}
