/*
 * Checks the activities REST resources the way a caller would. Each test builds a Team of users
 * and issues and makes changes in separate tx blocks, so the events are recorded in that order. It
 * then calls a resource inside a user's request, which carries the query parameters, and compares
 * the result rendered as strings. The list and summaries helpers produce those strings through
 * describe and show. The tests cover category, author, member, time and query filters, visibility
 * per user, skip/top and cursor paging, lookup of one activity, author groups and the admin-only
 * consistency action.
 */
package jetbrains.youtrack.event.gaprest

import jetbrains.gap.resource.components.impl.ReadOnlyEntity
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.TestData.user
import jetbrains.youtrack.event.gaprest.impl.ActivitiesPageResource
import jetbrains.youtrack.event.gaprest.impl.AbstractActivitiesResource
import jetbrains.youtrack.event.gaprest.impl.ActivitiesResource
import jetbrains.youtrack.event.gaprest.impl.ActivityConsistencyResource
import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage
import jetbrains.youtrack.event.gaprest.impl.ActivityPageResource
import jetbrains.youtrack.event.gaprest.impl.ContainerActivitiesResource
import jetbrains.youtrack.event.gaprest.impl.IssueActivitiesPagePluginResource
import jetbrains.youtrack.event.gaprest.impl.IssueActivitiesPluginResource
import jetbrains.youtrack.event.gaprest.impl.IssueActivityGroupsPluginResource
import jetbrains.youtrack.event.gaprest.impl.IssueCommentActivitiesPagePluginResource
import jetbrains.youtrack.event.gaprest.impl.SimpleActivityGroupResource
import jetbrains.youtrack.event.persistent.changeHandler
import jetbrains.youtrack.event.source.ActivityData.unrecorded
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

/** The activities REST resources, called as the host's REST layer calls them. */
class ActivitiesResourceTest {
    /**
     * One resource instance serves every test user and parameter set, because the filters arrive
     * only through the request wrapped around each call.
     */
    private val activities = bean<ActivitiesResource>()

    /**
     * Passes null as the first argument and forwards skip and top. Each activity becomes a
     * "Category:member:removed->added" string through describe, so a summary edit reads like
     * "SummaryCategory:summary:s0->s1".
     */
    private fun AbstractActivitiesResource.list(skip: Int? = null, top: Int? = null) = get(null, skip, top).map(::describe)

    /**
     * Casts each page entry to ActivityItem and shows only its added value, so a page of summary
     * edits reads as the new summaries, for example "s1".
     */
    private fun ActivityCursorPage.summaries() = activities.map { show((it as ActivityItem).added) }

    @Test
    fun `activities of the requested categories across issues leave out what the user may not see`() {
        val team = Team()
        val open = team.issue("open")
        tx { open.summary = "open, changed" }
        team.comment(open, "private note")
        team.setPriority(open, "Critical")
        val secret = team.issue("secret", secret = true)
        tx { secret.summary = "secret, changed" }
        // Several categories can share one comma-separated parameter. The author filter keeps only
        // team.alice's events, and the expected order follows the order of the tx blocks above.
        val params = arrayOf("categories" to "SummaryCategory,CommentsCategory,CustomFieldCategory", "author" to team.aliceLogin)

        assertEquals(listOf(
            "SummaryCategory:summary:open->open, changed",
            "CommentsCategory:null:[]->[private note]",
            "CustomFieldCategory:__CUSTOM_FIELD__Priority_${tx { team.project.shortName }}:[]->[Critical]",
            "SummaryCategory:summary:secret->secret, changed"
        ), team.alice.request(*params) { activities.list() })
        // The same filters apply to the all sequence. For team.bob they keep only the summary edit
        // on the open issue and drop the comment, the field change and the whole secret issue.
        assertEquals(listOf("SummaryCategory:summary:open->open, changed"), team.bob.request(*params) { activities.all.map(::describe).toList() })
    }

    @Test
    fun `activities reject requests without categories or with an issue query in a container, and hide unreadable containers`() {
        val team = Team()
        val secret = team.issue(secret = true)
        val container = tx { secret.entity.toIdString() }
        // A request with no categories at all fails before any lookup, with this exact message.
        val noCategories = assertThrows<BadRequestException> { team.alice.request { activities.list() } }
        assertEquals("No requested categories specified as a filter parameter", noCategories.message)
        // Naming a container and giving an issueQuery in the same request is rejected as a bad
        // request.
        assertThrows<BadRequestException> {
            team.alice.request("categories" to "*", "container" to container, "issueQuery" to "secret") { activities.list() }
        }
        // team.bob cannot read the secret issue, so the container is reported as not found, with
        // its id in the message, rather than as forbidden.
        val hidden = assertThrows<NotFoundException> { team.bob.request("categories" to "*", "container" to container) { activities.list() } }
        assertEquals("Container with id $container not found", hidden.message)
        // The "*" category selects every category. For a freshly created secret issue that yields
        // its creation event and the visibility event that restricts it to team.alice.
        assertEquals(listOf("IssueCreatedCategory:null:[]->[]", "IssueVisibilityCategory:visibility:[]->[${team.aliceLogin}]"),
            team.alice.request("categories" to "*", "container" to container) { activities.list() })
    }

    @Test
    fun `activities skip and take events, by default up to the cap, in either order`() {
        val team = Team()
        val issue = team.issue("s0")
        (1..3).forEach { tx { issue.summary = "s$it" } }
        val params = arrayOf("categories" to "SummaryCategory", "author" to team.aliceLogin)
        val all = listOf("s0->s1", "s1->s2", "s2->s3").map { "SummaryCategory:summary:$it" }
        team.alice.request(*params) {
            // Skip 1 with top 2 drops the first event and returns the next two.
            assertEquals(all.subList(1, 3), activities.list(skip = 1, top = 2))
            assertEquals(emptyList<String>(), activities.list(top = 0))
            // Negative skip and top return all three events here, the same as leaving both out.
            assertEquals(all, activities.list(skip = -1, top = -1))
        }
        // With reverse set the same events come newest first.
        assertEquals(all.reversed(), team.alice.request(*params, "reverse" to "true") { activities.list() })
    }

    @Test
    fun `activities follow the issue query before or after selection, and leave out deleted issues`() {
        val team = Team()
        // Adding the project's short name to the word makes the query match only this test's
        // issues.
        val word = "zebra${tx { team.project.shortName }}"
        val wanted = team.issue("$word one")
        tx { wanted.description = "found" }
        val gone = team.issue("$word two")
        tx { gone.description = "lost" }
        // The issue is deleted after its edit, so its description event must not be returned.
        tx { gone.deleted = true }
        team.issue("other").also { tx { it.description = "other" } }
        // Both values of effective must give the same single event, so the query result does not
        // depend on that flag here.
        for (effective in listOf("true", "false")) {
            assertEquals(listOf("DescriptionCategory:description:null->found"),
                team.alice.request("categories" to "DescriptionCategory", "issueQuery" to word, "effective" to effective) { activities.list() })
        }
        // An unknown category is not an error, unlike a missing one; it simply matches nothing.
        assertEquals(emptyList<String>(), team.alice.request("categories" to "NoSuchCategory", "issueQuery" to word) { activities.list() })
    }

    @Test
    fun `activities narrow by member, time, several category values and imported history`() {
        val team = Team()
        val issue = team.issue("one")
        tx { issue.summary = "two" }
        tx { issue.description = "text" }
        // The timestamps of this issue's events, in the order they were recorded, are used below
        // as the start and end bounds.
        val times = tx { events(issue).map { it.timestamp } }
        val byAlice = arrayOf("author" to team.aliceLogin)
        // memberName narrows "*" down to changes of the description member.
        team.alice.request(*byAlice, "categories" to "*", "memberName" to "description") {
            assertEquals(listOf("DescriptionCategory:description:null->text"), activities.list())
        }
        // Repeating the categories parameter combines its values. Starting at times[1] keeps out
        // the earlier creation event, leaving only the summary edit.
        team.alice.request(*byAlice, "categories" to "IssueCreatedCategory", "categories" to "SummaryCategory", "start" to "${times[1]}", "end" to "${times[2]}") {
            assertEquals(listOf("SummaryCategory:summary:one->two"), activities.list())
        }
        val imported = unrecorded { team.issue("later") }
        // The imported event is stamped one millisecond before the first event of the other issue,
        // so it sorts first in the list below.
        tx { imported.changeHandler.importedEventFactory.newPropEvent(imported, team.alice, "summary", "earlier", "later", times[0] - 1, null, null, null) }
        assertEquals(listOf("earlier->later", "one->two"), team.alice.request(*byAlice, "categories" to "SummaryCategory") { activities.list().map { it.substringAfterLast(':') } })
        // Setting imported to false leaves out the imported history and keeps only the real edit.
        assertEquals(listOf("one->two"), team.alice.request(*byAlice, "categories" to "SummaryCategory", "imported" to "false") { activities.list().map { it.substringAfterLast(':') } })
    }

    @Test
    fun `text edits of an issue whose imported history comes before or between real edits keep their own old and new values`() {
        val team = Team()
        val issue = unrecorded { team.issue("Printer offline") }
        fun import(time: Long, old: String, new: String) =
            tx { issue.changeHandler.importedEventFactory.newPropEvent(issue, team.alice, "summary", old, new, time, null, null, null) }
        import(2_000L, "Printer down", "Printer offline")
        tx { issue.summary = "Printer offline on floor 3" }
        tx { issue.summary = "Printer offline on floor 3 since Monday" }
        // Reads the issue's summary events through its plugin resource, keeping only the
        // "old->new" part of each.
        val summaries = { team.alice.request("categories" to "SummaryCategory") { bean<IssueActivitiesPluginResource>().invoke(issue.view()).list().map { it.substringAfterLast(':') } } }
        val real = listOf("Printer offline->Printer offline on floor 3", "Printer offline on floor 3->Printer offline on floor 3 since Monday")
        // The imported event comes first, then the real edits in order, each with its own old and
        // new value.
        assertEquals(listOf("Printer down->Printer offline") + real, summaries())
        import(1_000L, "Printer broken", "Printer down")
        // A second import at time 1000 goes before the first one. Only membership is compared, so
        // each event must keep its own values whatever the order.
        assertEquals((listOf("Printer broken->Printer down", "Printer down->Printer offline") + real).toSet(), summaries().toSet())
    }

    @Test
    fun `one activity is found by its id, unknown and hidden ones are not`() {
        val team = Team()
        val issue = team.issue()
        tx { issue.summary = "changed" }
        team.comment(issue, "private")
        // ids holds team.alice's events in order: ids[1] is the summary edit and ids[2] is the
        // comment.
        val ids = team.alice.request("categories" to "*", "author" to team.aliceLogin) { activities.get(null, null, null).map { it.id!! } }
        val summary = team.bob.request("categories" to "*") { activities.getElementById(ids[1]) }
        // Looked up on the top-level resource, the activity comes back with sub-resources.
        assertTrue(summary is ReadOnlyEntityWithSubResources)
        assertEquals("SummaryCategory:summary:Summary->changed", tx { describe((summary as ReadOnlyEntity).get()) })
        // team.bob can read the summary edit but not the comment, so the comment id is not found
        // for him.
        assertThrows<NotFoundException> { team.bob.request("categories" to "*") { activities.getElementById(ids[2]) } }
        assertThrows<NotFoundException> { team.alice.request("categories" to "*") { activities.getElementById("0-0.99-99999") } }
        // A resource scoped to one issue returns a plain ReadOnlyEntity instead of one with
        // sub-resources.
        val inIssue = ContainerActivitiesResource(tx { issue.entity })
        val comment = team.alice.request("categories" to "*") { inIssue.getElementById(ids[2]) }
        assertFalse(comment is ReadOnlyEntityWithSubResources)
        assertEquals("CommentsCategory:null:[]->[private]", tx { describe((comment as ReadOnlyEntity).get()) })
        // Scoping to the issue does not widen what team.bob can see.
        assertThrows<NotFoundException> { team.bob.request("categories" to "*") { inIssue.getElementById(ids[2]) } }
    }

    @Test
    fun `activitiesPage pages through activities with cursors, without repeats`() {
        val team = Team()
        val issue = team.issue("s0")
        (1..4).forEach { tx { issue.summary = "s$it" } }
        val pages = bean<ActivitiesPageResource>()
        val params = arrayOf("categories" to "SummaryCategory", "author" to team.aliceLogin)
        // A page with top 3 over four summary edits returns the three oldest, with nothing before
        // them and more after.
        val first = team.alice.request(*params) { pages.getEntity(3).also { assertEquals(listOf("s1", "s2", "s3"), it.summaries()) } }
        assertFalse(first.hasBefore)
        assertTrue(first.hasAfter)
        // The page id joins both cursors with "#" and ends in ".d" for a forward page.
        assertEquals("${first.beforeCursor}#${first.afterCursor}.d", first.id)
        // Following afterCursor returns only the remaining edit and reports nothing after it, so
        // no event repeats across pages.
        val second = team.alice.request(*params, "cursor" to first.afterCursor) { pages.getEntity(3).also { assertEquals(listOf("s4"), it.summaries()) } }
        assertTrue(second.hasBefore)
        assertFalse(second.hasAfter)
    }

    @Test
    fun `activitiesPage runs backwards when reversed, and an empty page still has cursors`() {
        val team = Team()
        val issue = team.issue("s0")
        (1..3).forEach { tx { issue.summary = "s$it" } }
        val pages = bean<ActivitiesPageResource>()
        val params = arrayOf("categories" to "SummaryCategory", "author" to team.aliceLogin, "reverse" to "true")
        // A reversed page of two starts from the newest edits, s3 and s2. Older ones remain, so
        // hasBefore is true and hasAfter is false.
        val newest = team.alice.request(*params) { pages.getEntity(2).also { assertEquals(listOf("s3", "s2"), it.summaries()) } }
        assertTrue(newest.reverse)
        assertTrue(newest.hasBefore)
        assertFalse(newest.hasAfter)
        assertTrue(newest.id.endsWith(".r"))
        // Continuing from the reversed page's cursor with no top returns the one edit left, s1.
        team.alice.request(*params, "cursor" to newest.cursor) { assertEquals(listOf("s1"), pages.getEntity(null).summaries()) }
        val empty = team.alice.request(*params) { pages.getEntity(0) }
        assertEquals(emptyList<Any>(), empty.activities)
        // An empty page with top 0 still reports that older activities exist.
        assertTrue(empty.hasBefore)
    }

    @Test
    fun `an issue's activities come through its plugin resource, with the same parameters`() {
        val team = Team()
        val issue = team.issue()
        tx { issue.summary = "mine" }
        team.issue().also { tx { it.summary = "other" } }
        // The plugin resource is bound to the issue once. The requests made later supply the
        // filters.
        val resource = team.alice.request { bean<IssueActivitiesPluginResource>().invoke(issue.view()) }
        assertEquals(listOf("SummaryCategory:summary:Summary->mine"), team.alice.request("categories" to "SummaryCategory") { resource.list() })
        // The rule that categories are required holds for the plugin resource too.
        assertThrows<BadRequestException> { team.alice.request { resource.list() } }
    }

    @Test
    fun `an issue's and a comment's activity pages start at a requested activity, with cursors that lead on both ways`() {
        val team = Team()
        val issue = team.issue("s0")
        (1..2).forEach { tx { issue.summary = "s$it" } }
        val comment = team.comment(issue, "c1")
        team.setPriority(issue, "Critical")
        tx { issue.description = "d" }
        (2..6).forEach { tx { comment.text = "c$it" } }
        // Runs the same cursor checks for any page resource, starting at the third activity of the
        // full list.
        fun pagesFromThird(categories: String, open: () -> Any) {
            fun page(top: Int?, vararg params: Pair<String, String>) =
                team.alice.request("categories" to categories, *params) { (open() as ActivityPageResource).getEntity(top) }
            val all = page(null).activities
            // Opening at activityId includes that activity, so top 2 returns all[2] and all[3],
            // with activities on both sides.
            val start = page(2, "activityId" to all[2].id!!)
            val ids = { p: ActivityCursorPage -> p.activities.map { it.id } }
            assertEquals(all.subList(2, 4).map { it.id }, ids(start))
            assertTrue(start.hasBefore && start.hasAfter)
            val after = page(2, "cursor" to start.afterCursor)
            // Going forward from start reaches the end: all[4] and all[5] come back and hasAfter
            // is false.
            assertEquals(all.subList(4, 6).map { it.id } to false, ids(after) to after.hasAfter)
            val before = page(2, "cursor" to start.beforeCursor, "reverse" to "true")
            // Going backward from beforeCursor returns all[1] then all[0] and reports nothing
            // before them.
            assertEquals(all.subList(0, 2).map { it.id }.reversed() to false, ids(before) to before.hasBefore)
            val backwards = page(2, "activityId" to all[2].id!!, "reverse" to "true")
            // A reversed request at activityId still includes that activity and runs back from it:
            // all[2] then all[1].
            assertEquals(all.subList(1, 3).map { it.id }.reversed(), ids(backwards))
            assertTrue(backwards.hasBefore && backwards.hasAfter)
            // The afterCursor of the backward page moves forward again, starting at all[3].
            assertEquals(all.subList(3, 5).map { it.id }, ids(page(2, "cursor" to backwards.afterCursor)))
        }
        pagesFromThird("IssueCreatedCategory,SummaryCategory,CommentsCategory,CustomFieldCategory,DescriptionCategory") {
            bean<IssueActivitiesPagePluginResource>().invoke(issue.view())
        }
        pagesFromThird("*") { bean<IssueCommentActivitiesPagePluginResource>().invoke(issue.view(), comment.view()) }
    }

    @Test
    fun `an issue's activity groups merge each author's changes and drop groups of uncategorised changes`() {
        val team = Team()
        val issue = team.issue("one")
        tx { issue.summary = "two" }
        // A raw property set directly on the entity matches no known category.
        team.bob.request { issue.entity.setProperty("colour", "red") }
        team.bob.request { issue.summary = "three" }
        val groups = bean<IssueActivityGroupsPluginResource>()
        fun read(vararg params: Pair<String, String>) = team.alice.request("categories" to "*", *params) {
            (groups.invoke(issue.view()) as SimpleActivityGroupResource).getEntity(null, null).map { group ->
                show(group.author) + " " + group.events.map { show(it.added) }
            }
        }
        val (alice, bob) = tx { show(team.alice.login) to show(team.bob.login) }
        // Each author's changes form one group. The group made only of the uncategorised colour
        // change is dropped, which leaves team.bob with just the summary edit.
        assertEquals(listOf("$alice [[], two]", "$bob [three]"), read())
        // activityTypes set to Issue keeps only team.alice's creation event.
        assertEquals(listOf("$alice [[]]"), read("activityTypes" to "Issue"))
    }

    @Test
    fun `recording the project of field events is for admins only`() {
        val team = Team()
        val issue = team.issue()
        team.setPriority(issue, "Major")
        val moved = TestData.project(team.alice)
        tx { issue.project = moved }
        val fieldEvent = events(issue).single { tx { it.memberName?.startsWith("__CUSTOM_FIELD__") == true } }
        // Points the field event at the moved project, so it no longer matches the project the
        // issue was in when the priority was set.
        tx { fieldEvent.project = moved }
        // A non-admin call is forbidden and leaves the event's project unchanged.
        team.bob.request { assertThrows<ForbiddenException> { ActivityConsistencyResource(issue).recordProjectToFieldEvents() } }
        assertEquals(moved, tx { fieldEvent.project })
        assertTrue(user(admin = true).request { ActivityConsistencyResource(issue).recordProjectToFieldEvents() })
        // After the admin call returns true, the field event holds the issue's original project
        // again, not the project the issue was moved to.
        assertEquals(team.project, tx<XdProject?> { fieldEvent.project })
    }
}
