// Stand-in for the host REST layer's view of one database entity; callers read its entity both as `entity` and `getEntity()`.
package jetbrains.youtrack.gaprest.db;

import jetbrains.exodus.entitystore.Entity;

public abstract class DatabaseEntity extends jetbrains.gap.resource.Entity {
    private Entity entity;

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    /** The entity id, e.g. "2-15". */
    @Override
    public String getId() {
        return entity == null ? null : entity.toIdString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseEntity && other.getClass() == getClass()
                && java.util.Objects.equals(((DatabaseEntity) other).entity, entity);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(entity);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + "]";
    }
}
