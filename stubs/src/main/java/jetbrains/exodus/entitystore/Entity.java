// Stand-in for the host database's entity: only the members this module calls.
package jetbrains.exodus.entitystore;

import java.io.InputStream;
import java.util.List;

/**
 * Declares only part of Xodus's Entity; setBlobString, getBlobSize and getRawProperty, among
 * others, are absent.
 */
public interface Entity extends Comparable<Entity> {
    EntityId getId();

    String toIdString();

    String getType();

    EntityStore getStore();

    Comparable getProperty(String name);

    boolean setProperty(String name, Comparable value);

    boolean deleteProperty(String name);

    List<String> getPropertyNames();

    InputStream getBlob(String name);

    String getBlobString(String name);

    void setBlob(String name, InputStream blob);

    boolean deleteBlob(String name);

    List<String> getBlobNames();

    boolean addLink(String linkName, Entity target);

    boolean setLink(String linkName, Entity target);

    Entity getLink(String linkName);

    EntityIterable getLinks(String linkName);

    boolean deleteLink(String linkName, Entity target);

    void deleteLinks(String linkName);

    List<String> getLinkNames();

    boolean delete();
}
