// Stand-in for the host's record of one transaction: its time, its author, the events per container and the removed entities.
package jetbrains.charisma.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import jetbrains.exodus.entitystore.Entity;

public class InMemoryTransactionEventsData {
    private final long timestamp;
    private final Entity author;
    private final Map<Entity, EventExecutionData> state = new LinkedHashMap<>();
    private final List<RemovedEntityData> removedEntities = new ArrayList<>();

    public InMemoryTransactionEventsData(long timestamp, Entity author) {
        this.timestamp = timestamp;
        this.author = author;
    }

    public long getTimestamp() { return timestamp; }

    public Entity getAuthor() { return author; }

    public Map<Entity, EventExecutionData> getState() { return state; }

    public List<RemovedEntityData> getRemovedEntities() { return removedEntities; }

    public void addCreatedEvent(InMemoryEventType type, Entity container, Entity target, Entity event) {
        state.computeIfAbsent(container, EventExecutionData::new).getEvents().add(new kotlin.Pair<>(type, event));
    }

    public void addRemovedEvent(RemovedEntityData removed) {
        removedEntities.add(removed);
    }
}
