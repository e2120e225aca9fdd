// Stand-in for the host's record of one link's changes in a transaction.
package jetbrains.exodus.database;

import java.util.Set;
import jetbrains.exodus.entitystore.Entity;

public class LinkChange {
    private final String linkName;
    private final Set<Entity> addedEntities;
    private final Set<Entity> removedEntities;

    public LinkChange(String linkName, Set<Entity> addedEntities, Set<Entity> removedEntities) {
        this.linkName = linkName;
        this.addedEntities = addedEntities;
        this.removedEntities = removedEntities;
    }

    public String getLinkName() { return linkName; }

    public Set<Entity> getAddedEntities() { return addedEntities; }

    public Set<Entity> getRemovedEntities() { return removedEntities; }

    public int getAddedEntitiesSize() { return addedEntities == null ? 0 : addedEntities.size(); }

    public int getRemovedEntitiesSize() { return removedEntities == null ? 0 : removedEntities.size(); }
}
