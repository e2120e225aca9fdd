/*
 * Tests how an issue's events become REST activity items. Each test builds data with Team and
 * TestData, one tx per change, then reads the issue's activities through
 * IssueActivitiesPluginResource inside XdUser.request, which sets the security user and query
 * parameters such as "categories". Results are flattened to strings with describe and show, so the
 * expected lists compare category, target member and removed and added values by their names.
 * Visibility tests read the same history as alice and as bob and compare what each gets. Other
 * tests cover item ids and origins, the reactions feed, removed custom fields and the HTML
 * renderers of changes.
 */
package jetbrains.youtrack.event.gaprest

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdRemovedCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.event.EventRendererDispatch
import jetbrains.charisma.event.ReactionsFeedProvider
import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.events
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.gaprest.impl.ActivityOrigin
import jetbrains.youtrack.event.gaprest.impl.ContainerActivitiesResource
import jetbrains.youtrack.event.gaprest.impl.Integration
import jetbrains.youtrack.event.gaprest.impl.IssueActivitiesPluginResource
import jetbrains.youtrack.event.gaprest.impl.IssueResolvedActivityItem
import jetbrains.youtrack.event.gaprest.impl.TextMarkupActivityItem
import jetbrains.youtrack.event.gaprest.impl.ManualOrigin
import jetbrains.youtrack.event.gaprest.impl.RemovedCustomFieldAware
import jetbrains.youtrack.event.gaprest.impl.RemovedCustomFilterField
import jetbrains.youtrack.event.origin.EventOriginPool
import jetbrains.youtrack.event.origin.EventOriginProvider
import jetbrains.youtrack.event.origin.applyTo
import jetbrains.youtrack.event.source.getEventMergeSource
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.mentionedInIssueComments
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Activity items made from events, the visibility proxies that filter them, and the renderers of changes. */
class ActivityItemsTest {
    /**
     * Passes null for all three arguments of get and casts each result to ActivityItem, so a
     * result of any other type fails the test with a ClassCastException rather than being skipped.
     */
    private fun ContainerActivitiesResource.items() = get(null, null, null).map { it as ActivityItem }

    /**
     * Wraps the issue as the REST Issue view and asks the plugin resource bean for its activity
     * container. Callers run this inside request, so the user and the "categories" parameter are
     * already set when the container is read.
     */
    private fun activitiesOf(issue: jetbrains.youtrack.core.persistent.issue.XdIssue) =
        tx { bean<IssueActivitiesPluginResource>().invoke(issue.view()) }

    @Test
    fun `each category's event becomes its activity item`() {
        val team = Team()
        val issue = team.issue("one")
        val other = team.issue("other")
        // Each tx commits on its own, and the expected list below follows the same order. A step
        // that changes two members in one tx, such as votes with voters or resolved with Priority,
        // gives two items.
        tx { issue.summary = "two" }
        tx { issue.description = "*text*" }
        // The flag is set straight on the entity, yet the item shows false->true, so an unset flag
        // is read back as false.
        tx { issue.entity.setProperty("usesMarkdown", true) }
        team.setPriority(issue, "Major")
        tx { issue.tags.add(XdIssueTag.new { name = "bug"; owner = team.alice }) }
        // Star is a raw "star" link to a tag named Star, and it gets its own StarCategory item,
        // apart from the "tags" link above.
        tx { issue.entity.addLink("star", XdIssueTag.new { name = "Star"; owner = team.alice }.entity) }
        tx { issue.entity.addLink("voters", team.bob.entity); issue.entity.setProperty("votes", 1) }
        tx { issue.permittedGroup.add(XdUserGroup.new { name = "devs" }) }
        tx { issue.permittedUser.add(team.bob) }
        // The source-to-target association name "$lblocks" becomes the targetMember of the
        // LinksCategory item. The target is shown by its summary, "other".
        tx { XdIssueLinkPrototype.new { name = "Blocks"; sourceToTargetAssociationName = "\$lblocks"; targetToSourceAssociationName = "\$lis blocked by"; outwardName = "blocks"; inwardName = "is blocked by" }.link(issue, other) }
        // This is the legacy "priority" link, not the Priority custom field, so it gives a
        // LegacyCustomFieldActivityItem.
        tx { issue.entity.setLink("priority", XdField.new { name = "Low" }.entity) }
        val comment = team.comment(issue, "hi")
        // The edit gives a CommentTextCategory item hi->hi!. The CommentActivityItem also shows
        // "hi!", because show reads the comment's text blob as it is when read, not as it was when
        // added.
        tx { comment.text = "hi!" }
        val attachment = tx { XdIssueAttachment.new { this.issue = issue; author = team.alice; name = "a.png" } }
        tx { attachment.name = "b.png" }
        tx { comment.attachments.add(attachment) }
        tx { comment.reactions.add(XdReaction.new { reaction = "like"; author = team.alice }) }
        tx { comment.deleted = true }
        // Both changes share one tx, so later the Priority change Major->Done is attached to the
        // resolved item as an assistant activity, while it still appears on its own in the "*"
        // list.
        tx { issue.resolved = 5; team.priority.setValue(issue, XdField.new { name = "Done" }) }
        val moved = TestData.project(team.alice)
        // The old key is added to projectTrace before the project changes. show prints each
        // IssueKey as shortName-number, so the item reads from-N->to-N with the same number on
        // both sides.
        tx { issue.projectTrace.add(XdIssueKey.new { project = team.project; numberInProject = issue.numberInProject }); issue.project = moved }
        tx { issue.deleted = true }
        tx { issue.deleted = false }
        // Names and numbers are read inside tx, since entity properties are only read inside a
        // transaction.
        val (from, to, number) = tx { Triple(team.project.shortName, moved.shortName, issue.numberInProject) }

        // "*" asks for every category. Each item is printed as its class name plus describe, so
        // both the item type and its content are checked.
        val items = team.alice.request("categories" to "*") { activitiesOf(issue).items().map { "${it.javaClass.simpleName} ${describe(it)}" } }
        assertEquals(listOf(
            "IssueCreatedActivityItem IssueCreatedCategory:null:[]->[]",
            "SimpleValueActivityItem SummaryCategory:summary:one->two",
            "TextMarkupActivityItem DescriptionCategory:description:null->*text*",
            "UsesMarkupActivityItem IssueUsesMarkdownCategory:usesMarkdown:false->true",
            "CustomFieldActivityItem CustomFieldCategory:__CUSTOM_FIELD__Priority_$from:[]->[Major]",
            "TagsActivityItem TagsCategory:tags:[]->[bug]",
            "StarActivityItem StarCategory:star:[]->[Star]",
            "SimpleValueActivityItem TotalVotesCategory:votes:null->1",
            "VotersActivityItem VotersCategory:voters:[]->[${tx { team.bob.login }}]",
            "VisibilityGroupActivityItem IssueVisibilityCategory:visibility:[]->[devs]",
            "VisibilityUserActivityItem IssueVisibilityCategory:visibility:[]->[${tx { team.bob.login }}]",
            "LinksActivityItem LinksCategory:\$lblocks:[]->[other]",
            "LegacyCustomFieldActivityItem LegacyCustomFieldCategory:priority:[]->[Low]",
            "CommentActivityItem CommentsCategory:null:[]->[hi!]",
            "TextMarkupActivityItem CommentTextCategory:text:hi->hi!",
            "AttachmentActivityItem AttachmentsCategory:null:[]->[b.png]",
            "SimpleValueActivityItem AttachmentRenameCategory:name:a.png->b.png",
            "CommentAttachmentsActivityItem CommentAttachmentsCategory:attachments:[]->[b.png]",
            "CommentReactionActivityItem CommentReactionCategory:reactions:[]->[like]",
            "BooleanValueActivityItem CommentTemporarilyDeletedCategory:deleted:false->true",
            "IssueResolvedActivityItem IssueResolvedCategory:resolved:null->5",
            "CustomFieldActivityItem CustomFieldCategory:__CUSTOM_FIELD__Priority_$from:[Major]->[Done]",
            "ProjectActivityItem ProjectCategory:project:$from-$number->$to-$number",
            "IssueDeletedActivityItem IssueDeletedCategory:null:[]->[]",
            "IssueRestoredActivityItem IssueRestoredCategory:null:[]->[]"
        ), items)
        // With "trimdiff" set to true the list is expected to be unchanged for this history.
        val trimmed = team.alice.request("categories" to "*", "trimdiff" to "true") { activitiesOf(issue).items().map { "${it.javaClass.simpleName} ${describe(it)}" } }
        assertEquals(items, trimmed)
        // Only two categories are asked for, and the destructuring relies on exactly these two
        // items coming back in this order.
        team.alice.request("categories" to "DescriptionCategory,IssueResolvedCategory") {
            val (description, resolved) = activitiesOf(issue).items()
            assertEquals("<p>*text*</p>", (description as TextMarkupActivityItem).markup)
            // The Priority change made in the resolving tx is checked through assistantActivities
            // of the resolved item.
            assertEquals(listOf("CustomFieldCategory:__CUSTOM_FIELD__Priority_$from:[Major]->[Done]"), (resolved as IssueResolvedActivityItem).assistantActivities.map(::describe))
        }
    }

    @Test
    fun `an item tells its id, author, time, target and field, and its origin is manual`() {
        val team = Team()
        val issue = team.issue()
        tx { issue.summary = "changed" }
        val comment = team.comment(issue, "hi")
        // The first three items are the creation, the summary change and the comment, in event
        // order.
        val (created, summary, commented) = team.alice.request("categories" to "*") { activitiesOf(issue).items() }.let { Triple(it[0], it[1], it[2]) }
        // Index 1 is the summary event, since index 0 is the issue's creation.
        val event = events(issue)[1]
        tx {
            // An item id pairs an entity id with an event id and uses "0-0" for the missing half.
            // Created and comment items are "<entity id>.0-0", and an event item is "0-0.<event
            // id>".
            assertEquals("${issue.entity.toIdString()}.0-0", created.id)
            assertEquals("0-0.${event.entity.toIdString()}", summary.id)
            assertEquals("${comment.entity.toIdString()}.0-0", commented.id)
            assertEquals(team.aliceLogin, show(summary.author))
            assertEquals(event.timestamp, summary.timestamp)
            assertEquals(issue.entity.toIdString(), summary.target!!.id)
            assertEquals("summary", summary.field!!.name)
            assertEquals("SummaryCategory", summary.category.id)
            // A change made by hand gets a ManualOrigin with id "manual", the event's author and
            // timestamp, and no integration.
            val origin = summary.origin as ManualOrigin
            assertEquals("manual", origin.id)
            assertEquals(team.aliceLogin, show(origin.author))
            assertEquals(event.timestamp, origin.timestamp)
            assertNull(origin.integration)
        }
    }

    @Test
    fun `an event made inside an origin provider takes its origin from it`() {
        val team = Team()
        val issue = team.issue()
        val pool = bean<EventOriginPool>()
        // The test's provider gives every event made under its marker an origin with id "import",
        // no author, no integration and the event's timestamp.
        val provider = object : EventOriginProvider {
            override val marker = EventMarker(9)
            override fun createActivityOrigin(e: Event): ActivityOrigin = object : ActivityOrigin() {
                override val author: User? get() = null
                override val timestamp: Long? get() = e.timestamp
                override val integration: Integration? get() = null
                override val id: String get() = "import"
            }
        }
        // The provider is appended to the pool's list, and the finally block restores the old list
        // so other tests see no extra provider.
        val before = pool.originProviders
        pool.originProviders = before + provider
        try {
            // applyTo runs the change under this provider, so its event takes the "import" origin.
            // The change on the next line runs outside it and stays manual, and the expected list
            // keeps that order.
            provider.applyTo { tx { issue.summary = "imported" } }
            tx { issue.summary = "by hand" }
            assertEquals(listOf("import", "manual"), team.alice.request("categories" to "SummaryCategory") { activitiesOf(issue).items().map { it.origin.id } })
        } finally {
            pool.originProviders = before
        }
    }

    @Test
    fun `events hidden from a user are left out and the values they may not see are filtered`() {
        val team = Team()
        val issue = team.issue("open")
        // secret is readable only by alice, so bob's view drops it wherever it is a value.
        val secret = team.issue("secret", secret = true)
        val other = team.issue("other")
        team.setPriority(issue, "Major")
        val comment = team.comment(issue, "private")
        tx { comment.attachments.add(XdIssueAttachment.new { this.issue = issue; author = team.alice; name = "a.png" }) }
        // The Hides link points to secret and to other, so bob keeps the item with only other. The
        // Covers link points only to secret, so his list loses that whole item.
        tx { XdIssueLinkPrototype.new { name = "Hides"; sourceToTargetAssociationName = "\$lhides" }.apply { link(issue, secret); link(issue, other) } }
        tx { XdIssueLinkPrototype.new { name = "Covers"; sourceToTargetAssociationName = "\$lcovers" }.link(issue, secret) }
        tx { issue.tags.add(XdIssueTag.new { name = "mine"; owner = team.alice }) }
        tx { issue.entity.addLink("star", XdIssueTag.new { name = "Star"; owner = team.alice }.entity) }
        tx { issue.entity.addLink("voters", team.bob.entity) }
        tx { issue.mentionedInIssues.add(secret); issue.mentionedInIssues.add(other) }
        // bob loses the Priority item (its readers are alice only), the comment and its attachment
        // item (alice's comment), the Covers link, tags, star and voters. He keeps creation, the
        // issue attachment, Hides with other and the mention of other.
        val bobSees = team.bob.request("categories" to "*") { activitiesOf(issue).items().map(::describe) }
        assertEquals(listOf(
            "IssueCreatedCategory:null:[]->[]",
            "AttachmentsCategory:null:[]->[a.png]",
            "LinksCategory:\$lhides:[]->[other]",
            "IssueMentionedInIssueCategory:mentionedInIssues:[]->[other]"
        ), bobSees)
        // alice leads the project and reads the comments and Priority, so she gets every item with
        // every value, secret included.
        val aliceSees = team.alice.request("categories" to "*") { activitiesOf(issue).items().map(::describe) }
        assertEquals(listOf(
            "IssueCreatedCategory:null:[]->[]",
            "CustomFieldCategory:__CUSTOM_FIELD__Priority_${tx { team.project.shortName }}:[]->[Major]",
            "CommentsCategory:null:[]->[private]",
            "AttachmentsCategory:null:[]->[a.png]",
            "CommentAttachmentsCategory:attachments:[]->[a.png]",
            "LinksCategory:\$lhides:[]->[secret,other]",
            "LinksCategory:\$lcovers:[]->[secret]",
            "TagsCategory:tags:[]->[mine]",
            "StarCategory:star:[]->[Star]",
            "VotersCategory:voters:[]->[${tx { team.bob.login }}]",
            "IssueMentionedInIssueCategory:mentionedInIssues:[]->[secret,other]"
        ), aliceSees)
    }

    @Test
    fun `an issue mentioned in an issue comment shows the comments the user may read`() {
        val team = Team()
        val issue = team.issue()
        val elsewhere = team.issue("elsewhere")
        // bob wrote "see it", so he may read it. "secret" is alice's, and bob, who is not a
        // comment reader of the project, is expected not to see it.
        val (own, hidden) = tx { XdIssueComment.new { this.issue = elsewhere; author = team.bob; text = "see it" } to XdIssueComment.new { this.issue = elsewhere; author = team.alice; text = "secret" } }
        tx { issue.mentionedInIssueComments.add(own); issue.mentionedInIssueComments.add(hidden) }
        // The same parameter array is spread into both requests, so alice and bob ask for the same
        // single category.
        val params = arrayOf("categories" to "IssueMentionedInIssueCommentCategory")
        assertEquals(listOf("IssueMentionedInIssueCommentCategory:mentionedInIssueComments:[]->[see it,secret]"),
            team.alice.request(*params) { activitiesOf(issue).items().map(::describe) })
        assertEquals(listOf("IssueMentionedInIssueCommentCategory:mentionedInIssueComments:[]->[see it]"),
            team.bob.request(*params) { activitiesOf(issue).items().map(::describe) })
    }

    @Test
    fun `the reactions feed gives the latest reaction of others per visible comment of the author, paged`() {
        val team = Team()
        val issue = team.issue()
        val (first, second, deleted) = listOf("first", "second", "deleted").map { team.comment(issue, it) }
        // Each reaction is added inside bob's own request, so bob is its author.
        fun react(comment: XdIssueComment, reaction: String) = team.bob.request { comment.reactions.add(XdReaction.new { this.reaction = reaction; author = team.bob }) }
        react(first, "like")
        react(second, "wow")
        react(first, "heart")
        react(deleted, "sad")
        // alice's own reaction on first is added after bob's "heart", so it is the newest reaction
        // on first.
        team.alice.request { first.reactions.add(XdReaction.new { reaction = "own"; author = team.alice }) }
        // Deleting the comment takes it and its "sad" reaction out of the feed.
        team.alice.request { deleted.deleted = true }
        val feed = bean<ReactionsFeedProvider>()
        // The arguments are top, skip and skipOwn. Each entry is printed as comment text, reaction
        // and the added flag.
        fun read(top: Int, skip: Int, skipOwn: Boolean) = team.alice.request { feed.loadReactionsFeed(team.alice, top, skip, skipOwn).map { "${it.comment.text}:${it.reaction?.reaction}:${it.added}" }.toList() }
        // With own reactions skipped, first shows heart, its latest reaction by someone else
        // ("like" is older), and second shows wow. A top of -1 returns every entry.
        assertEquals(listOf("first:heart:true", "second:wow:true"), read(-1, 0, true))
        // When own reactions are kept, alice's "own" is the newest reaction on first and replaces
        // heart.
        assertEquals(listOf("first:own:true", "second:wow:true"), read(-1, 0, false))
        // Skipping one entry and taking one leaves only second.
        assertEquals(listOf("second:wow:true"), read(1, 1, true))
        // bob wrote no comments, so his feed is empty even though he reacted.
        assertEquals(emptyList<String>(), team.bob.request { feed.loadReactionsFeed(team.bob, -1, 0, false).toList() })
    }

    @Test
    fun `changes of a removed custom field show it as a removed field`() {
        val team = Team()
        val issue = team.issue()
        val removedId = "__CUSTOM_FIELD__Gone_${tx { team.project.shortName }}"
        // The property is written under the member name before any prototype names it. The removed
        // prototype made next is the only one that carries that member name.
        tx { issue.entity.setProperty(removedId, 3) }
        val removed = tx { XdRemovedCustomFieldPrototype.new { name = "Gone"; memberName = removedId; typeName = "stringFieldType" } }
        val aware = bean<RemovedCustomFieldAware>()
        // Only the CustomFieldCategory is asked for, and single() expects exactly one item, the
        // change of the removed member.
        val field = team.alice.request("categories" to "CustomFieldCategory") { activitiesOf(issue).items().single().field }
        tx {
            assertTrue(field is RemovedCustomFilterField)
            assertEquals("Gone", field!!.name)
            assertEquals(removed, (field as RemovedCustomFilterField).xdField)
            // find takes the entity id string of a removed prototype and gives an entry whose
            // presentation is its name. For the live Priority prototype it gives null.
            val found = aware.find(removed.entity.toIdString())!!
            assertEquals("Gone", found.presentation)
            assertTrue(aware.matches(found))
            assertTrue(aware.wrap(found) is RemovedCustomFilterField)
            assertNull(aware.find(team.priority.entity.toIdString()))
        }
    }

    @Test
    fun `custom field and legacy changes render as HTML, unless unchanged, text fields get no renderer`() {
        val team = Team()
        val issue = team.issue()
        val versions = tx { XdCustomFieldPrototype.new { name = "Versions"; id = "__CUSTOM_FIELD__Versions_${team.project.shortName}"; typeName = "versionFieldType" } }
        val notes = tx { XdCustomFieldPrototype.new { name = "Notes"; id = "__CUSTOM_FIELD__Notes_${team.project.shortName}"; typeName = "textFieldType" } }
        // Two changes of Priority: the first has no earlier value and is expected to render its
        // removed side as "lost change". The second renders Major -> Minor.
        team.setPriority(issue, "Major")
        team.setPriority(issue, "Minor")
        val (v1, v2, v3) = tx { listOf("1.0", "2.0", "3.0").map { XdField.new { name = it } } }
        // The first tx adds 1.0 and 2.0. The next removes 1.0 and adds 3.0. Each gives one
        // rendered change listing the removed and added values.
        tx { issue.entity.addLink(versions.id, v1.entity); issue.entity.addLink(versions.id, v2.entity) }
        tx { issue.entity.deleteLink(versions.id, v1.entity); issue.entity.addLink(versions.id, v3.entity) }
        // Notes is a text field, so dispatch finds no renderer and the expected entry is null.
        tx { notes.setValue(issue, "a note") }
        // Three legacy "state" changes: none -> Open, Open -> Fixed, then a new entity also named
        // Fixed. The last one renders as an empty string after the class name, since its old and
        // new names match.
        tx { issue.entity.setLink("state", XdField.new { name = "Open" }.entity) }
        tx { issue.entity.setLink("state", XdField.new { name = "Fixed" }.entity) }
        tx { issue.entity.setLink("state", XdField.new { name = "Fixed" }.entity) }
        // The summary change also has no renderer here and maps to null.
        tx { issue.summary = "changed" }
        val dispatch = TestData.host.context.getBean("eventRendererDispatch") as EventRendererDispatch
        val rendered = team.alice.request {
            // drop(1) skips the issue's creation event, so the list starts with the first Priority
            // change.
            getEventMergeSource().getSourceProxyEvents(EventSelector(container = issue.entity), false).drop(1).map { event ->
                dispatch.findRenderer(event)?.let { "${it.javaClass.simpleName} ${it.render(event)}" }
            }.toList()
        }
        assertEquals(listOf(
            """CustomFieldChangeRenderer <div class="change-item"><span class="change-title">Priority:</span> <span class="removed-value">lost change</span> &rarr; <span class="added-value">Major</span></div>""",
            """CustomFieldChangeRenderer <div class="change-item"><span class="change-title">Priority:</span> <span class="removed-value">Major</span> &rarr; <span class="added-value">Minor</span></div>""",
            """CustomFieldChangeRenderer <div class="change-item"><span class="change-title">Versions:</span> <span class="added-value">1.0</span>, <span class="added-value">2.0</span></div>""",
            """CustomFieldChangeRenderer <div class="change-item"><span class="change-title">Versions:</span> <span class="removed-value">1.0</span>, <span class="added-value">3.0</span></div>""",
            null,
            """LegacyEventRenderer <span class="change-title">Legacy State:</span> &lt;no state&gt; &rarr; Open""",
            """LegacyEventRenderer <span class="change-title">Legacy State:</span> Open &rarr; Fixed""",
            "LegacyEventRenderer ",
            null
        ), rendered)
    }
}
