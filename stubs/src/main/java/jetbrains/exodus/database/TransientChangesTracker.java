// Stand-in for the host's per-transaction change tracker.
package jetbrains.exodus.database;

public interface TransientChangesTracker {
    boolean isNew(TransientEntity entity);

    boolean isRemoved(TransientEntity entity);
}
