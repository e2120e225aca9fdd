/*
 * Exports the events of chosen custom fields to a JSON file. Parameters give the file name,
 * project names and field names, then optional start and end times in milliseconds. Each field
 * prototype becomes an event query node, and the nodes are joined by Or. The result is bounded by
 * a timestamp range when a start is given, then filtered by project in memory before it is written
 * and logged.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.exodus.query.And
import jetbrains.exodus.query.Or
import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging
import org.joda.time.DateTime
import org.springframework.stereotype.Component
import java.io.File

@Component
class ReusableRefactoringExportCustomFieldEvents : ReusableRefactoringCustomFieldEvents() {
    init {
        ordinal = 10000
    }

    override val optionKey: String = "jetbrains.youtrack.event.refactoring.exportCustomFieldEvents"

    companion object : KLogging()

    override fun doApply(): Boolean {
        val params = extractParams()

        /**
         * subList throws if fewer than three parameters are given; the optional bounds below are
         * read by index instead.
         */
        val (fileName, projectNames, fieldNames) = params.subList(0, 3)
        /**
         * A missing or non-numeric bound parses to null, so a value such as "abc" counts as
         * absent.
         */
        val from = params.getOrNull(3)?.toLongOrNull()
        val till = params.getOrNull(4)?.toLongOrNull()

        val projects = projectNames.toProjects()

        /**
         * reduce needs at least one prototype; fields f1, f2 and f3 yield Or(Or(n1, n2), n3).
         */
        val eventsQueryNode = findFieldPrototypes(fieldNames)
            .map { it.toEventsQueryNode() }
            .reduce { node1, node2 -> Or(node1, node2) }

        // Without an upper bound the time range stays open to the end
        val timedEventsQueryNode = if (from != null) {
            And(
                PropertyRange("timestamp", from, till ?: Long.MAX_VALUE),
                eventsQueryNode
            )
        } else {
            // With no start, any end bound is ignored and every matching event is taken.
            eventsQueryNode
        }

        val file = File(fileName)
        val eventsQuery = XdRealEvent.query(timedEventsQueryNode).toList()
        // Restrict to the given projects only when some were specified
        val events = projects?.let {
            val projectSet = it.toSet()
            eventsQuery.filter { event -> event.issue.project in projectSet }
        } ?: eventsQuery

        file.write(events.toJson())
        /**
         * Without an end bound, the log reports the current time as t1.
         */
        logger.info {
            "Exported events data for fields [$fieldNames], ${
                if (from != null) {
                    "[t0=$from, ${DateTime(from)}" + if (till != null) {
                        "t1=$till, ${DateTime(till)}]"
                    } else {
                        "t1=${DateTime.now().millis}, ${DateTime.now()}]"
                    }
                } else {
                    "no time restrictions"
                }
            }, in projects [$projectNames] to the file: ${file.absolutePath}"
        }

        return true
    }
}
