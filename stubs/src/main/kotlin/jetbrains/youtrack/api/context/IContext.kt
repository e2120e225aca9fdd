// Stand-in for the host's query parser context: whose query is parsed.
package jetbrains.youtrack.api.context

interface IContext
