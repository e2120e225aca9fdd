// Stand-in for the host database's entity iterable.
package jetbrains.exodus.entitystore;

public interface EntityIterable extends Iterable<Entity> {
}
