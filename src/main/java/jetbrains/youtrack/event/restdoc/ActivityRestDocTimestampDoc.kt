/*
 * Builder-receiver lambda whose description states the timestamp is stored as a unix timestamp at
 * UTC.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ActivityRestDocTimestampDoc: GapDocStringBuilder.() -> Any = description@ {
    return@description "The timestamp of the activity event. " +
            "Stored as a unix timestamp at UTC."
}
