// Stand-in for the host's record of one entity's changes in a transaction.
package jetbrains.exodus.database;

import java.util.Map;
import java.util.Set;

public class TransientEntityChange {
    private final TransientChangesTracker changesTracker;
    private final TransientEntity transientEntity;
    private final TransientEntity snapshotEntity;
    private final Set<String> changedProperties;
    private final Map<String, LinkChange> changedLinksDetailed;
    private final EntityChangeType changeType;

    public TransientEntityChange(TransientChangesTracker changesTracker, TransientEntity transientEntity, TransientEntity snapshotEntity,
                                 Set<String> changedProperties, Map<String, LinkChange> changedLinksDetailed, EntityChangeType changeType) {
        this.changesTracker = changesTracker;
        this.transientEntity = transientEntity;
        this.snapshotEntity = snapshotEntity;
        this.changedProperties = changedProperties;
        this.changedLinksDetailed = changedLinksDetailed;
        this.changeType = changeType;
    }

    public TransientChangesTracker getChangesTracker() { return changesTracker; }

    public TransientEntity getTransientEntity() { return transientEntity; }

    public TransientEntity getSnapshotEntity() { return snapshotEntity; }

    public Set<String> getChangedProperties() { return changedProperties; }

    public Map<String, LinkChange> getChangedLinksDetailed() { return changedLinksDetailed; }

    public EntityChangeType getChangeType() { return changeType; }
}
