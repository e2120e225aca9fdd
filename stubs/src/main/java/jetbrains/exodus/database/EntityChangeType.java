// Stand-in for the host database's kind of entity change.
package jetbrains.exodus.database;

public enum EntityChangeType {
    ADD, UPDATE, REMOVE
}
