/*
 * Lets activity endpoints turn an optional search query into a parse result and filter event
 * sequences by it, rejecting unparsable queries with an HTTP 400. The result of parseQuery, with
 * the same context and user, is what the filter expects.
 */
package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.BadRequestException

import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.persistent.parser
import jetbrains.charisma.smartui.parser.search.IParseResult
import jetbrains.charisma.smartui.persistent.Context
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event

interface ActivityQueryFilterable {

  /**
   * A null query or a null parse both yield null, so callers then skip query matching.
   */
  fun parseQuery(query: String?, ctx: Context, me: Entity): IParseResult? {
    if (query != null) {
      parser.parse(null, query, ctx)?.run {
        if (getParseErrors(ctx, me).isNotEmpty()) {
          throw BadRequestException("Could not parse query [$query]")
        }
        return this
      }
    }
    return null
  }

  /**
   * Keeps events whose issue is not deleted and, if a parse result is given, matches it
   */
  fun <T : Event> Sequence<T>.filterNonDeletedByParseResult(
    parseResult: IParseResult? = null,
    ctx: Context? = null,
    me: Entity? = null
  ): Sequence<T> {
    // With a parse result, ctx and me must be non-null; a deleted property that is null or false
    // keeps the event.
    return parseResult?.let { result ->
      filter { result.matchesIssue(it.issue, ctx!!, me!!) && it.issue.getProperty("deleted") != true }
    } ?: filter { it.issue.getProperty("deleted") != true }
  }
}
