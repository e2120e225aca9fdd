// Stand-in for the host's query engine type; the bean "queryEngine" is of its transient subtype.
package jetbrains.youtrack.core.persistent

open class YouTrackQueryEngine
