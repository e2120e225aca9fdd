// Stand-in for the host's query engine bean ("queryEngine"); only its type is used.
package jetbrains.charisma.persistent.queries

class YouTrackTransientQueryEngine : jetbrains.youtrack.core.persistent.YouTrackQueryEngine()
