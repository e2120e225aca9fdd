/*
 * Builds, as an extension lambda on GapDocContainer, the REST documentation for the activity
 * endpoints and for every activity item entity they return. Three local parameter lambdas are
 * defined first and then called inside the method blocks, so the shared query parameters are
 * described once and reused. Four endpoints follow: the aggregated list, the per-issue list and
 * their paged counterparts. Then come entity blocks that set each property's text, read-only and
 * primary flags, shown defaults and overridden return types. The ActivityCategory description is
 * built when the lambda runs, by scanning class subtypes with reflection and grouping concrete
 * activity item classes under their category by package.
 */
package jetbrains.youtrack.event.restdoc

import java.lang.reflect.Modifier
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.custom.CustomFieldActivityItem
import jetbrains.youtrack.event.category.custom.TextCustomFieldActivityItem
import jetbrains.youtrack.event.gaprest.ActivityCategory
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.gaprest.impl.ActivitiesResource
import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage
import jetbrains.youtrack.event.gaprest.impl.AttachmentActivityItem
import jetbrains.youtrack.event.gaprest.impl.CommentActivityItem
import jetbrains.youtrack.event.gaprest.impl.CommentAttachmentsActivityItem
import jetbrains.youtrack.event.gaprest.impl.CreatedDeletedActivityItem
import jetbrains.youtrack.event.gaprest.impl.IssueCreatedActivityItem
import jetbrains.youtrack.event.gaprest.impl.IssueKey
import jetbrains.youtrack.event.gaprest.impl.IssueResolvedActivityItem
import jetbrains.youtrack.event.gaprest.impl.LinksActivityItem
import jetbrains.youtrack.event.gaprest.impl.MultiValueActivityItem
import jetbrains.youtrack.event.gaprest.impl.ProjectActivityItem
import jetbrains.youtrack.event.gaprest.impl.SimpleValueActivityItem
import jetbrains.youtrack.event.gaprest.impl.SingleValueActivityItem
import jetbrains.youtrack.event.gaprest.impl.TagsActivityItem
import jetbrains.youtrack.event.gaprest.impl.TextMarkupActivityItem
import jetbrains.youtrack.event.gaprest.impl.UsesMarkupActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import jetbrains.youtrack.event.gaprest.impl.VisibilityUserActivityItem
import jetbrains.youtrack.event.gaprest.impl.VotersActivityItem
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.ModelCollector
import jetbrains.youtrack.gaprest.doc.model.link
import kotlin.reflect.typeOf

/**
 * Nothing here runs until a container invokes the lambda with itself as receiver. Each invocation
 * runs the whole body again, including the reflection scan for ActivityCategory, and registers
 * every resource and entity once more.
 */
val activityRestDoc: GapDocContainer.() -> Unit = {
  // Link to the documented entity, optionally with a generic parameter
  fun <T : Entity> link(e: Class<T>, parameter: String? = null): String {
    // The angle brackets are escaped because the link text ends up in HTML. For example, a
    // parameter of "T" gives the text "ActivityItem&lt;T&gt;", and a null parameter leaves just
    // the simple name.
    val generic = parameter?.let { "&lt;$it&gt;" } ?: ""
    // Hands the plain simple name and the display text, which may carry the escaped generic
    // suffix, to the two-argument link from the doc model. The local function takes a Class, so
    // this call resolves to that two-argument link and not back to itself.
    return link(e.simpleName, e.simpleName + generic)
  }

  val fillIssueQueryParameter: GapMethodDocRef.() -> Unit = {
    param("issueQuery") {
      doc {
        +"Enables you to see the activity stream for all issues matching the specified query."
      }
    }
  }

  val fillCommonParameters: GapMethodDocRef.() -> Unit = {
    param("author") {
      doc { +"Restrict query by author." }
    }

    param("category") {
      doc {
        +"Restrict query by activity category. <p>Activities are grouped in categories, so you can list only the activities you need.</p>"
      }
    }

    param("start") {
      doc { +"Return activities in range starting with (but not including) <code>start</code> event id." }
    }

    param("startDate") {
      doc { +"Return activities after <code>startDate</code>." }
    }

    param("reverse") {
      doc { +"Return activities in reverse order, i.e. latest first. Default value is <code>false</code>." }
    }
  }

  val fillPageSpecificParameters: GapMethodDocRef.() -> Unit = {
    param("direction") {
      doc { +"Direction of paging: next, back or both." }
    }

    param("pageSize") {
      doc { +"Must have non-negative value. Page contains at most this number of items." }
    }
  }

  resource<ActivityItem, ActivitiesResource> {
    doc {
      +"The resource is used to request aggregated activity across a group of issues."
    }

    // The list method receives both the common filters and issueQuery. The get-by-id method below
    // is documented with its text only and no extra parameters.
    getAll {
      doc { +"Get the list of activities." }

      fillCommonParameters()
      fillIssueQueryParameter()
    }

    get {
      doc { +"Get activity item by id." }
    }
  }

  subResource<Issue, ActivityItem>("activities", true) {
    title { "Issue Activities API" }

    doc {
      +"Activities of the issue."
    }

    getAll {
      doc { +"Get the list of activities of the issue." }

      // Only the common filters are added here; unlike the aggregated list, issueQuery is left
      // out.
      fillCommonParameters()
    }

    get {
      doc { +"Get activity item of the issue by id." }
    }
  }

  resource<ActivityCursorPage, ActivityCursorPage>("activitiesPage") {
    title { "Activities Page" }

    doc {
      +"The resource is used to request aggregated activity page by page."
    }

    get {
      doc { +"Get a page of activities." }

      // Gets all three parameter groups: the common filters, issueQuery and the paging parameters.
      fillCommonParameters()
      fillIssueQueryParameter()
      fillPageSpecificParameters()
    }
  }

  subResource<Issue, ActivityCursorPage>("activitiesPage", false) {
    doc {
      +"Activities of the issue, page by page."
    }

    get {
      doc { +"Get a page of activities of the issue." }

      // Like the aggregated page above, except that issueQuery is not added.
      fillCommonParameters()
      fillPageSpecificParameters()
    }
  }

  entity<ActivityCursorPage> {
    doc {
      +"Page of activities."
    }

    property(ActivityCursorPage::reverse) {
      doc { +"Activities are ordered from the latest to the oldest." }
    }

    // Kotlin's reified typeOf keeps the element type, so the documented type is List of
    // ActivityItem rather than a raw List. The default "[]" is text shown in the docs and is not
    // computed from the class.
    property(ActivityCursorPage::items) {
      doc { +"List of ${link(ActivityItem::class.java)} entries." }
      returnKType { typeOf<List<ActivityItem>>() }
      readOnly { true }
      default { "[]" }
    }

    property(ActivityCursorPage::isFirst) {
      default { "true" }
      doc { +"Page is first available." }
      readOnly { true }
    }

    property(ActivityCursorPage::isLast) {
      default { "false" }
      doc { +"Page is last available." }
      readOnly { true }
    }

    property(ActivityCursorPage::isInterrupted) {
      doc { +"Pagination is in interrupted mode." }
      readOnly { true }
      default { "false" }
    }

    // Defaults on this entity are literal strings written here, for example "100" for pageSize and
    // "true" for isFirst. Nothing checks them against the values the page actually produces.
    property(ActivityCursorPage::pageSize) {
      doc { +"Maximum number of items on the page." }
      readOnly { true }
      default { "100" }
    }

    property(ActivityCursorPage::pageNavigation) {
      doc { +"Links to next and back pages." }
      readOnly { true }
    }
  }

  entity<ActivityItem> {
    doc {
      +"Update of an entity."
    }

    property(ActivityItem::timestamp) {
      doc { +"Timestamp of the update." }
    }

    // On ActivityItem, every documented property except timestamp is marked primary, eight in
    // total.
    property(ActivityItem::entity) {
      primary { true }
      doc { +"Updated entity." }
      // Overrides the documented type, so entity appears as Issue whatever its declared Kotlin
      // type. entityReadableId and rawAttachment below get the same treatment, as IssueKey and
      // AttachmentActivityItem.
      returnType { Issue::class }
      readOnly { true }
    }

    property(ActivityItem::entityId) {
      primary { true }
      doc { +"Id of the updated entity." }
      readOnly { true }
    }

    property(ActivityItem::entityTitle) {
      primary { true }
      doc { +"Title of the updated entity." }
      readOnly { true }
    }

    property(ActivityItem::field) {
      primary { true }
      doc { +"Updated field." }
      readOnly { true }
    }

    property(ActivityItem::entityReadableId) {
      primary { true }
      doc { +"Readable id of the updated entity." }
      returnType { IssueKey::class }
      readOnly { true }
    }

    property(ActivityItem::rawAttachment) {
      primary { true }
      doc { +"Attachment modification object." }
      returnType { AttachmentActivityItem::class }
      readOnly { true }
    }

    property(ActivityItem::entityText) {
      primary { true }
      doc { +"Text of the updated entity." }
      readOnly { true }
    }

    property(ActivityItem::category) {
      primary { true }
      doc { +"Category of the activity." }
      readOnly { true }
    }
  }

  entity<ActivityCategory> {
    // getSubTypesOf from the Reflections library returns the known subtypes of ActivityItem. The
    // public, non-abstract check then drops interfaces, abstract bases and non-public classes.
    val activities = ModelCollector.REFLECTIONS.get().getSubTypesOf(ActivityItem::class.java)
    // This is a lazy Sequence and is never collected into a list. The map step below therefore
    // re-runs the filter over every activity subtype once for each category.
    val publicActivityClasses = activities.asSequence()
        .filter { Modifier.isPublic(it.modifiers) && !Modifier.isAbstract(it.modifiers) }
    // Categories are filtered only on abstractness, and Modifier reports interfaces as abstract,
    // so interfaces drop out. Non-public categories are still listed. Sorting by simple name keeps
    // the list order stable.
    val categories = ModelCollector.REFLECTIONS.get().getSubTypesOf(EventCategory::class.java)
    val options = categories.asSequence()
        .filter { !Modifier.isAbstract(it.modifiers) }
        .sortedBy { it.simpleName }
        .map { category ->
          val items = publicActivityClasses
              .filter { it.`package` == category.`package` }
              .joinToString { it.simpleName }
          "${category.simpleName}: $items"
        }

    // The prefix and suffix wrap the joined options in an HTML list. For example, "X: A" and "Y:
    // B" become "<ul><li>X: A</li><li>Y: B</li></ul>". With no categories the result is
    // "<ul><li></li></ul>", a single empty item.
    doc {
      +"Activity category, which is used to select the activities to return."
      +options.joinToString("</li><li>", "<ul><li>", "</li></ul>")
    }
  }

  entity<CreatedDeletedActivityItem> {
    doc { +"Entity creation or deletion event." }

    property(CreatedDeletedActivityItem::created) {
      doc { +"True if the entity is new, false if it was deleted." }
    }
  }

  entity<AttachmentActivityItem> {
    doc { +"Update of issue attachments." }

    property(AttachmentActivityItem::attachment) {
      doc { +"Updated attachment." }
    }

    property(AttachmentActivityItem::added) {
      doc { +"Added attachments." }
      readOnly { true }
    }

    property(AttachmentActivityItem::removed) {
      doc { +"Removed attachments." }
      readOnly { true }
    }

    // target has no description, only a return type override to Issue. The project, links, tags,
    // voters and both custom field entities below use the same pattern.
    property(AttachmentActivityItem::target) {
      returnType { Issue::class }
    }
  }

  entity<CommentActivityItem> {
    doc { +"Update of issue comments." }

    property(CommentActivityItem::comment) {
      doc { +"Issue comment." }
    }

    property(CommentActivityItem::deleted) {
      doc { +"Comment is deleted." }
      readOnly { true }
    }

    property(CommentActivityItem::added) {
      doc { +"Comment is new." }
      readOnly { true }
    }

    property(CommentActivityItem::usesMarkup) {
      doc { +"Comment text uses markup." }
      readOnly { true }
    }

    // Typed as CommentAttachmentsActivityItem, which has its own entity block further down.
    property(CommentActivityItem::attachmentUpdates) {
      returnType { CommentAttachmentsActivityItem::class }
    }
  }

  entity<IssueCreatedActivityItem> {
    doc { +"Issue creation event." }

    property(IssueCreatedActivityItem::issueTitle) {
      doc { +"Issue title." }
    }

    property(IssueCreatedActivityItem::text) {
      doc { +"Issue description." }
      readOnly { true }
    }

    property(IssueCreatedActivityItem::usesMarkup) {
      doc { +"Issue description uses markup." }
      readOnly { true }
    }

    property(IssueCreatedActivityItem::id) {
      doc { +"Id of the new issue." }
      readOnly { true }
    }
  }

  entity<IssueResolvedActivityItem> {
    doc { +"Issue resolution event." }

    property(IssueResolvedActivityItem::id) {
      doc { +"Issue id." }
    }

    property(IssueResolvedActivityItem::resolved) {
      doc { +"Issue is resolved." }
      readOnly { true }
    }

    property(IssueResolvedActivityItem::unresolved) {
      doc { +"Issue is unresolved." }
      readOnly { true }
    }
  }

  entity<SingleValueActivityItem> {
    doc { +"Update of a field with a single value." }

    property(SingleValueActivityItem::field) {
      doc { +"Updated field." }
    }

    property(SingleValueActivityItem::added) {
      doc { +"Value set to the field." }
      readOnly { true }
    }

    property(SingleValueActivityItem::removed) {
      doc { +"Value removed from the field." }
      readOnly { true }
    }
  }

  entity<SimpleValueActivityItem> {
    doc { +"Update of a field with a simple value." }

    property(SimpleValueActivityItem::field) {
      doc { +"Updated field." }
    }

    property(SimpleValueActivityItem::added) {
      doc { +"New value of the field." }
      // Documents the simple value as one of several listed type names. added and removed share
      // the same list of Byte, Int, Long and String.
      returnTypes(listOf("Byte", "Int", "Long", "String"))
      readOnly { true }
    }

    property(SimpleValueActivityItem::removed) {
      doc { +"Previous value of the field." }
      returnTypes(listOf("Byte", "Int", "Long", "String"))
      readOnly { true }
    }
  }

  entity<TextMarkupActivityItem> {
    doc { +"Update of a text attribute." }

    property(TextMarkupActivityItem::text) {
      doc { +"Current text of the field." }
    }

    property(TextMarkupActivityItem::usesMarkup) {
      doc { +"Text uses markup." }
      readOnly { true }
    }

    property(TextMarkupActivityItem::markupType) {
      doc { +"Markup type of the text." }
      readOnly { true }
    }

    property(TextMarkupActivityItem::addedUsesMarkups) {
      doc { +"Added markup attributes." }
      readOnly { true }
    }
  }

  entity<UsesMarkupActivityItem> {
    doc { +"Update of the markup flag of an attribute." }

    property(UsesMarkupActivityItem::added) {
      doc { +"Syntax elements added to the field." }
    }

    property(UsesMarkupActivityItem::removed) {
      doc { +"Syntax elements removed from the field." }
      readOnly { true }
    }

    property(UsesMarkupActivityItem::resourceKey) {
      doc { +"Key of the updated resource." }
      readOnly { true }
    }

    property(UsesMarkupActivityItem::usesMarkupType) {
      doc { +"Markup type." }
      readOnly { true }
    }
  }

  entity<ProjectActivityItem> {
    doc { +"Activity that affects the project." }

    property(ProjectActivityItem::project) {
      doc { +"Modified project." }
    }

    property(ProjectActivityItem::added) {
      doc { +"Project set to the issue." }
      readOnly { true }
    }

    property(ProjectActivityItem::removed) {
      doc { +"Project removed from the issue." }
      readOnly { true }
    }

    property(ProjectActivityItem::target) {
      returnType { Issue::class }
    }
  }

  entity<IssueKey> {
    doc { +"Readable id of the issue." }

    // This is the type that ActivityItem's entityReadableId is documented as, through its
    // returnType override.
    property(IssueKey::entity) {
      doc { +"Issue with the activity." }
    }

    property(IssueKey::key) {
      doc { +"Issue human readable id." }
    }

    property(IssueKey::oldKey) {
      doc { +"Previous issue human readable id." }
    }
  }

  entity<MultiValueActivityItem> {
    doc { +"Update of a field with multiple values." }

    property(MultiValueActivityItem::field) {
      doc { +"Updated field." }
    }

    property(MultiValueActivityItem::added) {
      doc { +"Values added to the field." }
      readOnly { true }
    }

    property(MultiValueActivityItem::removed) {
      doc { +"Values removed from the field." }
      readOnly { true }
    }
  }

  entity<CommentAttachmentsActivityItem> {
    doc { +"Update of comment attachments." }

    property(CommentAttachmentsActivityItem::attachments) {
      doc { +"Attachments of the comment." }
    }

    property(CommentAttachmentsActivityItem::added) {
      doc { +"Attachments added to the comment." }
      readOnly { true }
    }

    property(CommentAttachmentsActivityItem::removed) {
      doc { +"Attachments removed from the comment." }
      readOnly { true }
    }

    // Documented as AttachmentActivityItem, the same type that ActivityItem's rawAttachment is
    // given.
    property(CommentAttachmentsActivityItem::attachment) {
      returnType { AttachmentActivityItem::class }
    }
  }

  entity<LinksActivityItem> {
    doc { +"Update of issue links." }

    property(LinksActivityItem::linkEntity) {
      doc { +"Issue of the link." }
    }

    property(LinksActivityItem::added) {
      doc { +"Links added to the issue." }
      readOnly { true }
    }

    property(LinksActivityItem::removed) {
      doc { +"Links removed from the issue." }
      readOnly { true }
    }

    property(LinksActivityItem::target) {
      returnType { Issue::class }
    }
  }

  entity<TagsActivityItem> {
    doc { +"Update of issue tags." }

    property(TagsActivityItem::field) {
      doc { +"Updated field." }
    }

    property(TagsActivityItem::added) {
      doc { +"Tags added to the issue." }
      readOnly { true }
    }

    property(TagsActivityItem::removed) {
      doc { +"Tags removed from the issue." }
      readOnly { true }
    }

    property(TagsActivityItem::target) {
      returnType { Issue::class }
    }
  }

  entity<VotersActivityItem> {
    doc { +"Update of issue voters." }

    property(VotersActivityItem::field) {
      doc { +"Updated field." }
    }

    property(VotersActivityItem::added) {
      doc { +"Users added to voters." }
      readOnly { true }
    }

    property(VotersActivityItem::removed) {
      doc { +"Users removed from voters." }
      readOnly { true }
    }

    property(VotersActivityItem::target) {
      returnType { Issue::class }
    }
  }

  entity<VisibilityActivityItem> {
    doc { +"Update of issue visibility." }

    property(VisibilityActivityItem::field) {
      doc { +"Updated field." }
    }

    property(VisibilityActivityItem::added) {
      doc { +"Objects added to the visibility set." }
      // Sets the example value to the literal "true" rather than leaving the generator to choose
      // one. Both visibility subtype entities below do the same on their added and removed sets.
      sampleValue { "true" }
      readOnly { true }
    }

    property(VisibilityActivityItem::removed) {
      doc { +"Objects removed from the visibility set." }
      readOnly { true }
    }
  }

  entity<VisibilityGroupActivityItem> {
    doc { +"Update of groups in the visibility set." }

    property(VisibilityGroupActivityItem::field) {
      doc { +"Updated field." }
    }

    property(VisibilityGroupActivityItem::added) {
      doc { +"Groups added to the visibility set." }
      readOnly { true }
    }

    property(VisibilityGroupActivityItem::removed) {
      doc { +"Groups removed from the visibility set." }
      readOnly { true }
    }

    property(VisibilityGroupActivityItem::addedSubGroups) {
      doc { +"Subgroups added to the visibility set." }
      sampleValue { "true" }
      readOnly { true }
    }

    property(VisibilityGroupActivityItem::removedSubGroups) {
      doc { +"Subgroups removed from the visibility set." }
      sampleValue { "true" }
      readOnly { true }
    }
  }

  entity<VisibilityUserActivityItem> {
    doc { +"Update of users in the visibility set." }

    property(VisibilityUserActivityItem::field) {
      doc { +"Updated field." }
    }

    property(VisibilityUserActivityItem::added) {
      doc { +"Users added to the visibility set." }
      readOnly { true }
    }

    property(VisibilityUserActivityItem::removed) {
      doc { +"Users removed from the visibility set." }
      readOnly { true }
    }

    property(VisibilityUserActivityItem::addedUsers) {
      doc { +"Users added to the visibility set." }
      sampleValue { "true" }
      readOnly { true }
    }

    property(VisibilityUserActivityItem::removedUsers) {
      doc { +"Users removed from the visibility set." }
      sampleValue { "true" }
      readOnly { true }
    }
  }

  entity<CustomFieldActivityItem> {
    doc { +"Update of a custom field." }

    property(CustomFieldActivityItem::field) {
      doc { +"Updated custom field." }
    }

    property(CustomFieldActivityItem::added) {
      doc { +"Values added to the field." }
      readOnly { true }
    }

    property(CustomFieldActivityItem::removed) {
      doc { +"Values removed from the field." }
      readOnly { true }
    }

    property(CustomFieldActivityItem::target) {
      returnType { Issue::class }
    }
  }

  entity<TextCustomFieldActivityItem> {
    doc { +"Update of a text custom field." }

    property(TextCustomFieldActivityItem::field) {
      doc { +"Updated custom field." }
    }

    property(TextCustomFieldActivityItem::added) {
      doc { +"New text of the field." }
      readOnly { true }
    }

    property(TextCustomFieldActivityItem::removed) {
      doc { +"Previous text of the field." }
      readOnly { true }
    }

    // markup is read-only, like added and removed. field is the only property on this entity left
    // writable, and target has only its type overridden.
    property(TextCustomFieldActivityItem::markup) {
      doc { +"Markup of the text." }
      readOnly { true }
    }

    property(TextCustomFieldActivityItem::target) {
      returnType { Issue::class }
    }
  }
}
