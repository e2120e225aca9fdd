/*
 * A lambda with a GapDocStringBuilder receiver that yields the fixed description of changes to
 * single-value properties.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val SingleValueDoc: GapDocStringBuilder.() -> Any = { "Describe change of properties that can have single value." }
