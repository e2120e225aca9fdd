/*
 * Checks the activity REST reference that ActivityRestDoc builds: the methods with their
 * parameters and sample counts, fragments of the rendered text, each sample response against its
 * `fields` parameter, the rows of the category page, and every documented property and linked
 * entity page. Each test gets a fresh container from reference(), which first confirms that the
 * class-path scan finds ActivityRestDoc. parseFields turns a sample's `fields` value into a tree
 * of names, and assertAnswers walks the JSON response against that tree.
 */
package jetbrains.youtrack.event.restdoc

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.youtrack.event.TestData.host
import jetbrains.youtrack.event.category.EventCategorizer
import jetbrains.youtrack.event.gaprest.ActivityCategory
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage
import jetbrains.youtrack.event.gaprest.impl.IssueKey
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.ModelCollector
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.reflect.full.memberProperties

class RestDocTest {
    @Test
    fun `the reference found on the class path renders the four resource pages with their parameters and samples`() {
        val doc = reference()
        val common = listOf("categories", "reverse", "start", "end", "author")
        val page = listOf("cursor", "\$top")
        // The key is the verb, "/api/", the path, then "/{name}" for each path segment name.
        // Because associate keeps only the last method of a duplicate key, two methods giving the
        // same key also fail the map comparison. Parameter lists are compared in their order.
        assertEquals(
            mapOf(
                "GET /api/activities" to common + "issueQuery",
                "GET /api/activities/{id}" to emptyList(),
                "GET /api/issues/{issueID}/activities" to common,
                "GET /api/issues/{issueID}/activities/{id}" to emptyList(),
                "GET /api/activitiesPage" to common + "issueQuery" + page,
                "GET /api/issues/{issueID}/activitiesPage" to common + page
            ),
            doc.resources.flatMap { it.methods }.associate { method ->
                "${method.verb} /api/${method.path}" + method.pathSegments.keys.joinToString("") { "/{$it}" } to method.params.map { it.name }
            }
        )
        // Sample counts come in resource-then-method order. Their sum, 7, is the total that the
        // next test expects.
        assertEquals(listOf(1, 1, 2, 1, 1, 1), doc.resources.flatMap { it.methods }.map { it.samples.size })
        val text = doc.render()
        // The rendered text escapes "&" as "&amp;". Each failure message is the missing fragment
        // itself.
        listOf(
            "Title: Issue Activity Items", "Title: Issue Activities Page",
            "Get information about the specific activity in the specific issue.",
            "  id: The database ID of the activity item.",
            "Request <code>/api/activitiesPage?\$top=100&amp;cursor=B^C&amp;reverse=true</code> returns a page with [B, A] items."
        ).forEach { assertTrue(it in text, it) }
    }

    @Test
    fun `each sample response holds the fields its request asks for`() {
        val samples = reference().resources.flatMap { it.methods }.flatMap { it.samples }
        assertEquals(7, samples.size)
        samples.forEach { sample ->
            val uri = sample.uri!!()
            // Takes the `fields` value up to the next escaped "&amp;". If a URI has no "fields=",
            // substringAfter returns the whole URI.
            val fields = parseFields(uri.substringAfter("fields=").substringBefore("&amp;"))
            val body = ObjectMapper().readTree(sample.responseBody!!())
            // An array response has each of its elements checked, and an object response is
            // checked as one item. An empty array fails the next check.
            val items = if (body.isArray) body.toList() else listOf(body)
            assertTrue(items.isNotEmpty(), uri)
            items.forEach { item ->
                assertEquals(fields.keys, item.fieldNames().asSequence().toSet(), uri)
                assertAnswers(fields, item, uri)
            }
        }
    }

    @Test
    fun `the category page maps each public category to the public item classes its createActivity returns`() {
        val doc = reference()
        val text = doc.render()
        // Keeps the category section only, from its header to the next "== " header.
        val categoryPage = text.substringAfter("== Entity ActivityCategory").substringBefore("\n== ")
        // Each row must sit on one line, because `.` does not match a newline here. The first cell
        // gives the id, and the link texts in the second cell give the item types.
        val rows = Regex("""<tr><td>(\w+)</td><td><list>(.*?)</list></td></tr>""").findAll(categoryPage).associate { row ->
            row.groupValues[1] to Regex(""">([^<]+)</a>""").findAll(row.groupValues[2]).map { it.groupValues[1] }.toList()
        }
        // Generic angle brackets appear escaped in the rendered text.
        assertEquals(listOf("SimpleValueActivityItem&lt;String&gt;"), rows["SummaryCategory"])
        assertEquals(listOf("SimpleValueActivityItem&lt;Integer&gt;"), rows["TotalVotesCategory"])
        assertEquals(listOf("VisibilityGroupActivityItem", "VisibilityUserActivityItem"), rows["IssueVisibilityCategory"])
        assertEquals(listOf("CustomFieldActivityItem", "TextCustomFieldActivityItem"), rows["CustomFieldCategory"])
        assertEquals(listOf("CommentActivityItem"), rows["CommentsCategory"])
        // Every documented id is one the resources accept in `categories`.
        val available = host.context.getBean(EventCategorizer::class.java).availableCategories.map { it.id }
        // Since associate collapses rows that repeat an id, this counts distinct ids.
        assertEquals(21, rows.size)
        assertTrue(available.containsAll(rows.keys), (rows.keys - available.toSet()).toString())
        assertTrue("<td>Activity category ID</td><td>Activity item type</td>" in categoryPage)
        // The categories parameter of every method gives both request forms.
        doc.resources.flatMap { it.methods }.filter { it.pathSegments.isEmpty() }.forEach { method ->
            val categories = text.substringAfter("--- GET /api/${method.path} ").substringAfter("  categories: ").substringBefore("\n  reverse:")
            listOf("<emphasis>Mandatory</emphasis>", "categories=IssueCreatedCategory&amp;categories=CommentsCategory", "categories=IssueCreatedCategory,CommentsCategory")
                .forEach { assertTrue(it in categories, "${method.path}: $it") }
        }
    }

    @Test
    fun `every documented property exists on its class and every linked entity has its page`() {
        val doc = reference()
        val documented = doc.entities.map { it.type }
        assertTrue(documented.containsAll(listOf(ActivityItem::class, ActivityCursorPage::class, IssueKey::class, ActivityCategory::class)))
        doc.entities.forEach { entity ->
            val names = entity.type.memberProperties.map { it.name }
            // memberProperties includes properties inherited from superclasses, so an inherited
            // property counts as present.
            entity.properties.forEach { assertTrue(it.name in names, "${entity.type.simpleName}.${it.name}") }
        }
        val linked = Regex("""href="api-entity-(\w+)\.xml"""").findAll(doc.render()).map { it.groupValues[1] }.toSet()
        // The failure shows the linked names that have no documented entity.
        assertEquals(emptySet<String>(), linked - documented.map { it.java.simpleName }.toSet())
        assertEquals(24, doc.entities.size)
    }

    /** The reference as the doc generator gets it: each container class on the class path, made and run. */
    private fun reference(): GapDocContainer {
        // Evaluated only for the side effects of reading `host`, before the reflection scan runs.
        host
        val containers = ModelCollector.REFLECTIONS.get().getSubTypesOf(GapDocContainer::class.java)
        assertTrue(ActivityRestDoc::class.java in containers)
        // A new instance is made through the no-argument constructor on every call.
        return ActivityRestDoc::class.java.getDeclaredConstructor().newInstance()
    }

    /** `id,author(name,login)` gives id -> null, author -> {name, login}. */
    private fun parseFields(spec: String): Map<String, Map<String, Any?>?> {
        val result = linkedMapOf<String, Map<String, Any?>?>()
        var i = 0
        while (i < spec.length) {
            // Names may hold "$" (as in "$top"). The code assumes the match starts at i, so the
            // spec must have no spaces.
            val name = Regex("""[$\w]+""").find(spec, i)!!.value
            i += name.length
            if (i < spec.length && spec[i] == '(') {
                var depth = 0
                val start = i + 1
                do {
                    // Counts depth so that a(b(c)) skips to its matching ")". The loop leaves i
                    // just past it, so substring(start, i - 1) drops both parentheses. For
                    // "id,author(name,login)", the "(" is at 9 and the ")" at 20, which gives
                    // "name,login".
                    if (spec[i] == '(') depth++ else if (spec[i] == ')') depth--
                    i++
                } while (depth > 0)
                result[name] = parseFields(spec.substring(start, i - 1))
            } else {
                result[name] = null
            }
            // After the last field this steps past the end of the spec, which ends the loop.
            i++ // the comma
        }
        return result
    }

    /** Each field of [node] is asked for, and nested objects only hold what their field asks for. */
    @Suppress("UNCHECKED_CAST")
    private fun assertAnswers(fields: Map<String, Map<String, Any?>?>, node: JsonNode, uri: String) {
        node.fields().forEach { (name, value) ->
            assertTrue(name in fields, "$uri: $name")
            // The cast is unchecked because the map's value type stops at Any? one level down.
            val nested = fields[name] as Map<String, Map<String, Any?>?>?
            val values = if (value.isArray) value.toList() else listOf(value)
            values.forEach {
                // A field with a nested spec must answer with objects, and a plain field must
                // answer with non-objects. An empty array passes either way.
                assertEquals(nested != null, it.isObject, "$uri: $name")
                // Recursion only rejects extra fields. A nested object may lack asked-for ones.
                if (nested != null) assertAnswers(nested, it, uri)
            }
        }
    }
}
