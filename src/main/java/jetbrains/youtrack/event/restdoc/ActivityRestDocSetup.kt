/*
 * Declares the activity REST API to the documentation model, with a GapDocContainer as the
 * receiver and one call for each resource, sub-resource and entity. Parameters shared by several
 * methods are written once, as three lambdas over GapMethodDocRef. These lambdas are handed,
 * together with the container, to the objects that describe each method. Next come the entities,
 * one block per activity item class, each giving a description and then its properties with flags
 * and types. Only the category entity is computed at run time, through reflection over the
 * subtypes of ActivityItem and EventCategory.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.custom.CustomFieldActivityItem
import jetbrains.youtrack.event.category.custom.TextCustomFieldActivityItem
import jetbrains.youtrack.event.gaprest.ActivityCategory
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.gaprest.impl.ActivitiesPageResource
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
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Joins the pieces of this package into the activity REST reference: the four resources, then the
 * entities they return.
 */
internal val ActivityRestDocSetup: GapDocContainer.() -> Unit = {
    val container = this

    val fillIssueQueryParameter: (GapMethodDocRef) -> Unit = { method ->
        method.param("issueQuery") {
            // Only the two top-level methods, the activity list and the activities page, get this
            // filler. The two sub-resources under an issue leave the issueQuery parameter out.
            doc { "Returns only the activities of the issues that match this search query." }
        }
    }

    val fillCommonParameters: (GapMethodDocRef) -> Unit = { method ->
        method.param("categories") {
            // The categories text is written as two paragraphs followed by a list, in that order.
            // Each piece comes from a named value that p or list receives.
            doc {
                p(CategoriesParameterDoc)
                p(CategoriesFormatsDoc)
                list(CategoriesFormatsList)
            }
        }
        method.param("reverse") {
            // The stated default is plain text. Nothing in this block checks it against the
            // endpoint, so a change in the endpoint's default has to be made here by hand.
            doc { "If <code>true</code>, the newest activities come first. By default, <code>false</code>." }
        }
        method.param("start") {
            // Both bounds are documented in the same unit, milliseconds at UTC. Change the start
            // and end texts together so they keep agreeing.
            doc { "The start of the time interval of the activities, as a unix timestamp in milliseconds at UTC." }
        }
        method.param("end") {
            doc { "The end of the time interval of the activities, as a unix timestamp in milliseconds at UTC." }
        }
        method.param("author") {
            doc { "Returns only the activities of this user, given by login or ID." }
        }
    }

    val fillPageSpecificParameters: (GapMethodDocRef) -> Unit = { method ->
        method.param("cursor") {
            // The cursor text is the longest here. An inline first paragraph comes first, then
            // notes, the steps for requesting pages, and two lists on starting conditions and on
            // nearby pages, each rendered in the order of these calls.
            doc {
                p { "The place to start the page from: a cursor of a page received before." }
                p(CursorOmittedNote)
                p(UseCaseLabel)
                list(RequestPageSteps)
                p(CursorComplicationNote)
                p(InitialConditionsIntro)
                list(InitialConditionsList)
                p(NearbyPagesIntro)
                list(NearbyPagesList)
            }
        }
        method.param("\$top") {
            // The parameter above is literally named $top. Its dollar sign is escaped so that
            // Kotlin does not read it as a string template.
            doc { "The greatest number of activities on the page." }
        }
    }

    resource<ActivityItem, ActivitiesResource> {
        doc(ActivityRestDocDescription)
        // Inside these nested blocks a bare this would name the block's own receiver, so the
        // container saved at the start is passed instead. The list method gets the common and
        // issueQuery fillers, while GetByIdMethod below gets only the container and no list
        // parameters.
        getAll(GetAllMethod(fillCommonParameters, fillIssueQueryParameter, container))
        get(GetByIdMethod(container))
    }

    subResource<Issue, ActivityItem>("activities", true) {
        title(IssueActivityItemsTitle)
        doc(IssueActivityResourceDoc)
        // Under an issue, the list method gets only the common filler, so issueQuery is not
        // documented for it. ActivityRestDocGet, like GetByIdMethod, receives just the container.
        getAll(GetAllActivitiesConfig(fillCommonParameters, container))
        get(ActivityRestDocGet(container))
    }

    resource<ActivityCursorPage, ActivitiesPageResource> {
        // The top-level page is the only method that receives all three fillers: common,
        // issueQuery and the page-specific cursor and $top.
        doc(PageDoc)
        get(PageGet(fillCommonParameters, fillIssueQueryParameter, fillPageSpecificParameters, container))
    }

    subResource<Issue, ActivityCursorPage>("activitiesPage", false) {
        title(PageTitle)
        // The issue page leaves out issueQuery but keeps the cursor and $top parameters through
        // the page-specific filler.
        doc(IssuePageDoc)
        get(IssuePageGet(fillCommonParameters, fillPageSpecificParameters, container))
    }

    entity<ActivityCursorPage> {
        // In the page entity, every property except id and reverse gets a readOnly flag. Reverse,
        // hasBefore, hasAfter and activities get a primary flag.
        doc(ActivityDoc)
        property(IdProperty) { doc(IdDescription) }
        property(ReverseProperty) {
            doc(ReverseDescription)
            primary(ReverseAllowedDefault)
        }
        property(ActivityRestDocBeforeCursor) {
            doc(ActivityRestDocBeforeCursorDoc)
            // The flag passed here is a function with no state that yields true on each call, so
            // readOnly reads the same value every time.
            readOnly(ActivityRestDocBeforeCursorRequired)
        }
        property(AfterCursorProperty) {
            doc(AfterCursorDescription)
            readOnly(AfterCursorRequiredDefault)
        }
        property(HasBeforeProperty) {
            doc(BeforeDescription)
            readOnly(BeforeRequiredDefault)
            primary(BeforeAllowedDefault)
        }
        property(HasAfterProperty) {
            doc(AfterDescription)
            readOnly(AfterRequiredDefault)
            primary(AfterAllowedDefault)
        }
        property(ActivitiesProperty) {
            doc(ActivitiesDescription)
            // This is the only property in the setup whose type goes through returnKType. Every
            // other property that sets a type uses returnType.
            returnKType(ActivitiesType)
            readOnly(ActivitiesRequiredDefault)
            primary(ActivitiesAllowedDefault)
        }
    }

    entity<ActivityItem> {
        // Every ActivityItem property except id sets both primary and readOnly. The three
        // value-carrying properties, added, removed and target, also set a return type.
        doc(ActivityRestDocDoc)
        property(ActivityRestDocId) { doc(ActivityRestDocIdDoc) }
        property(ActivityRestDocAuthor) {
            doc(ActivityRestDocAuthorDoc)
            primary(ActivityRestDocAuthorFlag)
            readOnly(ActivityRestDocAuthorRequired)
        }
        property(ActivityRestDocTimestamp) {
            doc(ActivityRestDocTimestampDoc)
            primary(ActivityRestDocTimestampFlag)
            readOnly(ActivityRestDocTimestampRequired)
        }
        property(ActivityRestDocCategory) {
            doc(ActivityRestDocCategoryDoc)
            primary(ActivityRestDocCategoryFlag)
            readOnly(ActivityRestDocCategoryRequired)
        }
        property(ActivityRestDocTargetMember) {
            doc(ActivityRestDocTargetMemberDoc)
            primary(ActivityRestDocTargetMemberFlag)
            readOnly(ActivityRestDocTargetMemberRequired)
        }
        property(ActivityRestDocAdded) {
            doc(ActivityRestDocAddedDoc)
            primary(ActivityRestDocAddedFlag)
            readOnly(ActivityRestDocAddedRequired)
            returnType(ActivityRestDocAddedType)
        }
        property(ActivityRestDocRemovedProperty) {
            // For removed, primary and readOnly get functions that return true on each call, and
            // returnType gets one that returns Any::class. To document a narrower removed type,
            // change ActivityRestDocRemovedType.
            doc(ActivityRestDocRemovedDoc)
            primary(ActivityRestDocRemovedFlag)
            readOnly(ActivityRestDocRemovedRequired)
            returnType(ActivityRestDocRemovedType)
        }
        property(ActivityRestDocTargetProperty) {
            doc(ActivityRestDocTargetDoc)
            primary(ActivityRestDocTargetFlag)
            readOnly(ActivityRestDocTargetRequired)
            returnType(ActivityRestDocTargetType)
        }
        // Both flags of the field property are functions that return true on each call, whatever
        // state surrounds them.
        property(ActivityRestDocFieldProperty) {
            doc(ActivityRestDocFieldDoc)
            primary(ActivityRestDocFieldFlag)
            readOnly(ActivityRestDocFieldRequired)
        }
    }

    entity<ActivityCategory> {
        // Each public category is listed with the public activity items its createActivity returns.
        val reflections = ModelCollector.REFLECTIONS.get()
        // getSubTypesOf returns a set whose iteration order is not fixed. Sorting by simple name
        // keeps the documented list in the same order from run to run. Because the sequence is
        // lazy, the filter and sort run again each time it is iterated.
        val publicActivityClasses = reflections.getSubTypesOf(ActivityItem::class.java).asSequence()
            .filter(PublicActivityClassPredicate)
            .sortedBy { it.simpleName }
        // ActivityCategoryDataFactory is built once from the sorted item classes and then applied
        // to each public category, also in simple-name order. The filter, sort and map run only
        // when ActivityDocBuilder iterates the options.
        val options = reflections.getSubTypesOf(EventCategory::class.java).asSequence()
            .filter(RestPublicFilter)
            .sortedBy { it.simpleName }
            .map(ActivityCategoryDataFactory(publicActivityClasses))
        doc(ActivityDocBuilder(options))
    }

    entity<CreatedDeletedActivityItem<*>> {
        // The star projection here and in later entity types names a generic item class without
        // fixing its type argument. Creation and deletion items document their id alone.
        doc(CreatedDeletedActivityDoc)
        property(CreatedDeletedActivityIdProperty) { doc(CreatedDeletedActivityIdDoc) }
    }

    entity<MultiValueActivityItem<*>> {
        doc(MultiValueChangeDoc)
        property(MultiValueActivityItemIdAccessor) { doc(MultiValueActivityItemIdDoc) }
        // From this entity onward, added and removed get a readOnly flag but no primary flag,
        // unlike in ActivityItem.
        property(MultiValueActivityItemAddedAccessor) {
            doc(AddedEntitiesDoc)
            readOnly(AddedEntitiesAlwaysTrue)
        }
        property(MultiValueActivityItemRemovedAccessor) {
            doc(RemovedEntitiesDoc)
            readOnly(RemovedEntitiesAlwaysTrue)
        }
    }

    entity<AttachmentActivityItem> {
        doc(AttachmentActivityDoc)
        property(AttachmentActivityIdProperty) { doc(AttachmentActivityIdDoc) }
        property(AttachmentActivityAddedProperty) {
            doc(AttachmentActivityAddedDoc)
            readOnly(AttachmentActivityAddedRequired)
        }
        property(AttachmentActivityRemovedProperty) {
            doc(AttachmentActivityRemovedDoc)
            readOnly(AttachmentActivityRemovedRequired)
        }
        // Here, and in every later entity that gives target a return type, that property gets no
        // doc and no flag, only its type.
        property(AttachmentActivityTargetProperty) { returnType(AttachmentActivityTargetType) }
    }

    entity<CommentActivityItem> {
        doc(CommentChangeDoc)
        property(CommentActivityId) { doc(CommentActivityIdDoc) }
        property(CommentActivityAdded) {
            doc(CommentAddedDoc)
            readOnly(CommentAddedRequired)
        }
        property(CommentActivityRemoved) {
            doc(CommentsRemovedDoc)
            readOnly(CommentsRemovedEnabled)
        }
        property(CommentActivityTarget) { returnType(CommentActivityEntityType) }
        // Of the item entities, only comments document an author group, which also gets a readOnly
        // flag.
        property(CommentActivityAuthorGroup) {
            doc(AuthorGroupDoc)
            readOnly(AuthorGroupRequired)
        }
    }

    entity<CommentAttachmentsActivityItem> {
        doc(ActivityRestDocCommentDescription)
        property(ActivityRestDocCommentId) { doc(ActivityRestDocCommentIdDoc) }
        property(ActivityRestDocCommentAdded) {
            doc(ActivityRestDocCommentAddedDoc)
            readOnly(ActivityRestDocCommentAddedRequired)
        }
        property(ActivityRestDocCommentRemoved) {
            doc(ActivityRestDocCommentRemovedDoc)
            readOnly(ActivityRestDocCommentRemovedRequired)
        }
        property(ActivityRestDocCommentTarget) { returnType(ActivityRestDocCommentClass) }
    }

    entity<IssueCreatedActivityItem> {
        // Unlike the other item entities, issue creation documents its target with a doc and a
        // readOnly flag, not with a return type.
        doc(IssueCreatedDoc)
        property(IssueCreatedIdProperty) { doc(IssueCreatedIdDoc) }
        property(IssueCreatedAddedProperty) {
            doc(IssueCreatedAddedDoc)
            readOnly(IssueCreatedAddedEnabled)
        }
        property(IssueCreatedRemovedProperty) {
            doc(IssueCreatedRemovedDoc)
            readOnly(IssueCreatedRemovedEnabled)
        }
        property(IssueCreatedTargetProperty) {
            doc(IssueCreatedTargetDoc)
            readOnly(IssueCreatedTargetEnabled)
        }
    }

    entity<IssueResolvedActivityItem> {
        // Resolution documents only id, added and removed. It has no target property.
        doc(IssueResolvedDoc)
        property(IssueResolvedIdProperty) { doc(IssueResolvedIdDoc) }
        property(IssueResolvedAddedProperty) {
            doc(IssueResolvedAddedDoc)
            readOnly(IssueResolvedAddedEnabled)
        }
        property(IssueResolvedRemovedProperty) {
            doc(IssueResolvedRemovedDoc)
            readOnly(IssueResolvedRemovedEnabled)
        }
    }

    entity<SingleValueActivityItem<*>> {
        // Single-value and simple-value items are documented alike: id, then added and removed,
        // each with a doc and a readOnly flag.
        doc(SingleValueDoc)
        property(SingleValueIdProperty) { doc(SingleValueIdDoc) }
        property(SingleValueAddedProperty) {
            doc(SingleValueAddedDoc)
            readOnly(SingleValueAddedRequired)
        }
        property(SingleValueRemovedProperty) {
            doc(SingleValueOldDoc)
            readOnly(SingleValueOldRequired)
        }
    }

    entity<SimpleValueActivityItem<*>> {
        doc(SimpleValueGroupDoc)
        property(SimpleValueIdProperty) { doc(SimpleValueIdDoc) }
        property(SimpleValueAddedProperty) {
            doc(SimpleValueAddedDoc)
            readOnly(SimpleValueAddedRequired)
        }
        property(SimpleValueRemovedProperty) {
            doc(SimpleValueOldDoc)
            readOnly(SimpleValueOldRequired)
        }
    }

    entity<TextMarkupActivityItem> {
        // Text markup items add a markup property next to added and removed. All three get a doc
        // and a readOnly flag, the same as in the uses-markup entity below.
        doc(TextMarkupGroupDoc)
        property(TextMarkupIdProperty) { doc(TextMarkupIdDoc) }
        property(TextMarkupAddedProperty) {
            doc(TextMarkupAddedDoc)
            readOnly(TextMarkupAddedRequired)
        }
        property(TextMarkupRemovedProperty) {
            doc(TextMarkupOldDoc)
            readOnly(TextMarkupOldRequired)
        }
        property(TextMarkupMarkupProperty) {
            doc(TextMarkupMarkupDoc)
            readOnly(TextMarkupMarkupRequired)
        }
    }

    entity<UsesMarkupActivityItem> {
        doc(MarkupFlagGroupDoc)
        property(UsesMarkupIdProperty) { doc(UsesMarkupIdDocLambda) }
        property(UsesMarkupAddedProperty) {
            doc(UsesMarkupAddedDocLambda)
            readOnly(UsesMarkupAddedRequiredLambda)
        }
        property(UsesMarkupRemovedProperty) {
            doc(UsesMarkupRemovedDocLambda)
            readOnly(UsesMarkupRemovedRequiredLambda)
        }
        property(UsesMarkupMarkupProperty) {
            doc(UsesMarkupMarkupDocLambda)
            readOnly(UsesMarkupMarkupRequiredLambda)
        }
    }

    entity<ProjectActivityItem> {
        doc(ProjectActivityDocLambda)
        property(ProjectActivityIdProperty) { doc(ProjectActivityIdDocLambda) }
        property(ProjectActivityAddedProperty) {
            doc(ProjectActivityAddedDocLambda)
            readOnly(ProjectActivityAddedRequiredLambda)
        }
        property(ProjectActivityRemovedProperty) {
            doc(ProjectActivityRemovedDocLambda)
            readOnly(ProjectActivityRemovedRequiredLambda)
        }
        property(ProjectActivityTargetProperty) { returnType(ProjectActivityTargetClassLambda) }
    }

    entity<IssueKey> {
        // IssueKey documents no added or removed values. It has id, project and number in project,
        // each with a doc and no flags.
        doc(ProjectDocLambda)
        property(IssueKeyIdProperty) { doc(IssueKeyIdDocLambda) }
        property(IssueKeyProjectProperty) { doc(IssueKeyProjectDocLambda) }
        property(IssueNumberInProjectAccessor) { doc(IssueNumberInProjectDoc) }
    }

    entity<LinksActivityItem> {
        doc(ActivityRestDocLinksDescription)
        property(ActivityRestDocLinksId) { doc(ActivityRestDocLinksIdDoc) }
        property(ActivityRestDocLinksAdded) {
            doc(ActivityRestDocLinksAddedDoc)
            readOnly(ActivityRestDocLinksAddedRequired)
        }
        property(ActivityRestDocLinksRemoved) {
            doc(ActivityRestDocLinksRemovedDoc)
            readOnly(ActivityRestDocLinksRemovedRequired)
        }
        property(ActivityRestDocLinksTarget) { returnType(ActivityRestDocLinksClass) }
    }

    entity<TagsActivityItem> {
        doc(TagsActivityDescriptionDoc)
        property(TagsActivityItem::id) { doc(TagsActivityIdDoc) }
        property(TagsActivityItem::added) {
            doc(TagsActivityAddedDoc)
            readOnly(TagsActivityAddedRequired)
        }
        property(TagsActivityItem::removed) {
            doc(TagsActivityRemovedDoc)
            readOnly(TagsActivityRemovedRequired)
        }
        property(TagsActivityItem::target) { returnType(TagsActivityTargetType) }
    }

    entity<VotersActivityItem> {
        doc(VotersActivityDescriptionDoc)
        property(VotersActivityItem::id) { doc(VotersActivityIdDoc) }
        property(VotersActivityItem::added) {
            doc(VotersActivityAddedDoc)
            readOnly(VotersActivityAddedRequired)
        }
        property(VotersActivityItem::removed) {
            doc(VotersActivityRemovedDoc)
            readOnly(VotersActivityRemovedRequired)
        }
        property(VotersActivityItem::target) { returnType(VotersActivityTargetType) }
    }

    entity<VisibilityActivityItem<*>> {
        doc(VisibilityActivityDescriptionDoc)
        // A property reference on a generic class also needs the star projection, or Kotlin would
        // reject the missing type argument.
        property(VisibilityActivityItem<*>::id) { doc(VisibilityActivityIdDoc) }
        property(VisibilityActivityItem<*>::targetMember) {
            doc(VisibilityActivityTargetMemberDoc)
            readOnly(VisibilityActivityTargetMemberRequired)
            // targetMember gets a default in all three visibility entities. The target sub-member
            // gets one only in the group and user entities, not in this base entity.
            default(VisibilityActivityTargetMemberDefault)
        }
        property(ActivityRestDocVisibilityTargetSubMember) {
            doc(ActivityRestDocTargetSubMemberDoc)
            readOnly(ActivityRestDocTargetSubMemberRequired)
        }
    }

    entity<VisibilityGroupActivityItem> {
        doc(ActivityRestDocVisibilityGroupSummary)
        property(ActivityRestDocVisibilityGroupId) { doc(ActivityRestDocVisibilityGroupIdDoc) }
        // The four readOnly flags of the group entity are functions with no state that return true
        // on each call.
        property(ActivityRestDocVisibilityGroupAdded) {
            doc(ActivityRestDocGroupAddedDoc)
            readOnly(ActivityRestDocGroupAddedRequired)
        }
        property(ActivityRestDocVisibilityGroupRemoved) {
            doc(ActivityRestDocGroupRemovedDoc)
            readOnly(ActivityRestDocGroupRemovedRequired)
        }
        property(ActivityRestDocVisibilityGroupTargetMember) {
            doc(ActivityRestDocGroupTargetMemberDoc)
            readOnly(ActivityRestDocGroupTargetMemberRequired)
            default(ActivityRestDocVisibilityKey)
        }
        property(ActivityRestDocVisibilityGroupTargetSubMember) {
            doc(ActivityRestDocGroupTargetSubMemberDoc)
            readOnly(ActivityRestDocGroupTargetSubMemberRequired)
            default(ActivityRestDocPermittedGroupsKey)
        }
    }

    entity<VisibilityUserActivityItem> {
        doc(ActivityRestDocVisibilityUserSummary)
        property(ActivityRestDocVisibilityUserId) { doc(VisibilityUserActivityIdDoc) }
        // The user visibility entity gives added, removed and targetMember as property references,
        // and id and the sub-member as named values. Both forms go to the same property call.
        property(VisibilityUserActivityItem::added) {
            doc(VisibilityAddedDoc)
            readOnly(VisibilityAddedRequired)
        }
        property(VisibilityUserActivityItem::removed) {
            doc(VisibilityRemovedDoc)
            readOnly(VisibilityRemovedRequired)
        }
        property(VisibilityUserActivityItem::targetMember) {
            doc(TargetMemberDoc)
            readOnly(TargetMemberRequired)
            default(TargetMemberDefault)
        }
        property(ActivityRestDocVisibilityUserTargetSubMember) {
            doc(ActivityRestDocUserTargetSubMemberDoc)
            readOnly(ActivityRestDocUserTargetSubMemberRequired)
            default(ActivityRestDocPermittedUsersKey)
        }
    }

    entity<CustomFieldActivityItem> {
        // Custom field items follow the usual shape: id, then added and removed with readOnly
        // flags, and a target that has only a return type.
        doc(CustomFieldActivityDoc)
        property(CustomFieldActivityItem::id) { doc(CustomFieldActivityIdDoc) }
        property(CustomFieldActivityItem::added) {
            doc(CustomFieldAddedDoc)
            readOnly(CustomFieldAddedRequired)
        }
        property(CustomFieldActivityItem::removed) {
            doc(CustomFieldRemovedDoc)
            readOnly(CustomFieldRemovedRequired)
        }
        property(CustomFieldActivityItem::target) { returnType(CustomFieldActivityTargetType) }
    }

    entity<TextCustomFieldActivityItem> {
        // Text custom field items add a markup property to the custom field shape. Here removed
        // and markup are passed as named values, while id, added and target are property
        // references on the class.
        doc(TextCustomFieldActivityDoc)
        property(TextCustomFieldActivityItem::id) { doc(TextCustomFieldActivityIdDoc) }
        property(TextCustomFieldActivityItem::added) {
            doc(NewTextDoc)
            readOnly(NewTextEnabled)
        }
        property(RemovedProperty) {
            doc(OldTextDoc)
            readOnly(OldTextEnabled)
        }
        property(MarkupProperty) {
            doc(MarkupDoc)
            readOnly(MarkupEnabled)
        }
        property(TextCustomFieldActivityItem::target) { returnType(TextCustomFieldActivityTargetType) }
    }
}
