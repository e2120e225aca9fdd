// Stand-in for the host database's entity id: "typeId-localId".
package jetbrains.exodus.entitystore;

public interface EntityId extends Comparable<EntityId> {
    int getTypeId();

    long getLocalId();
}
