// Stand-in for the host's issue field (summary, a custom field, a link type, ...): a Java interface, read from Kotlin as properties.
package jetbrains.youtrack.api.parser;

import jetbrains.exodus.entitystore.Entity;

public interface IField {
    String getPresentation();

    /** The custom field prototype behind the field; null for fields that are not custom fields. */
    Entity getCustomFieldPrototype();
}
