// Stand-in for the host's issue fields: the predefined fields (beans "predefinedField…"), the custom field types (beans "…FieldType") and the fields of issue link types.
package host

import jetbrains.charisma.customfields.complex.version.MultiVersionFieldType
import jetbrains.charisma.customfields.persistence.CustomFieldType
import jetbrains.charisma.customfields.persistence.ValueRenderer
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.charisma.customfields.simple.common.TextFieldType
import jetbrains.charisma.customfields.simple.date.DateFieldType
import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.links.ILinkTypeField
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.AppLifecycleListenerWithDeps
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.toList
import org.joda.time.Period
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.stereotype.Component

/** An issue field known by its name, e.g. "summary". */
open class IssueField(private val name: String, private val multiValue: Boolean = false) : BaseField() {
    override fun getAliases(): Iterable<FieldAlias> = listOf(FieldAlias(0, name, FieldAlias.NONE))
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = emptyList()
    override fun getOrdinal(): Int = 0
    override fun isMultivalue(): Boolean = multiValue
    override fun getPresentation(): String = name
    override fun toString() = name
}

/** One side of an issue link type as a field, named by the side's role, e.g. "depends on". */
class LinkTypeField(role: String) : IssueField(role, true), ILinkTypeField

@Configuration(proxyBeanMethods = false)
class IssueFields {
    @Bean fun predefinedFieldSummary() = IssueField("summary")
    @Bean fun predefinedFieldDescription() = IssueField("description")
    @Bean fun predefinedFieldCreated() = IssueField("created")
    @Bean fun predefinedFieldResolved() = IssueField("resolved date")
    @Bean fun predefinedFieldProject() = IssueField("project")
    @Bean fun predefinedFieldTag() = IssueField("tag", true)
    @Bean fun predefinedFieldStar() = IssueField("star")
    @Bean fun predefinedFieldVotes() = IssueField("votes")
    @Bean fun predefinedFieldVotedBy() = IssueField("voter", true)
    @Bean fun predefinedFieldVisibleTo() = IssueField("visible to", true)
    @Bean fun predefinedFieldComments() = IssueField("comments", true)
    @Bean fun predefinedFieldCommentText() = IssueField("comment text")
    @Bean fun predefinedFieldAttachments() = IssueField("attachments", true)
    @Bean fun predefinedFieldAttachmentName() = IssueField("attachment file name")
    @Bean fun predefinedFieldAttachmentText() = IssueField("attachment text")

    @Bean fun textFieldType() = TextFieldType()
    @Bean fun dateFieldType() = DateFieldType()
    @Bean fun stringFieldType(): CustomFieldType = StringFieldType()
    @Bean fun periodFieldType(): CustomFieldType = PeriodFieldType()
    @Bean fun enumFieldType(): CustomFieldType = EnumFieldType()
    @Bean fun versionFieldType() = MultiVersionFieldType()
}

/** Plain text values. */
class StringFieldType : SimpleCustomFieldType()

/** Periods, stored as minutes and shown as e.g. "1h 30m". */
class PeriodFieldType : SimpleCustomFieldType() {
    override fun getValueRenderer(nullValue: String) = ValueRenderer { value, _ ->
        when (value) {
            null -> nullValue
            is Period -> listOfNotNull(value.hours.takeIf { it > 0 }?.let { "${it}h" }, value.minutes.takeIf { it > 0 }?.let { "${it}m" })
                .joinToString(" ").ifEmpty { "0m" }
            else -> value.toString()
        }
    }
}

/** One value of a bundle (e.g. a state), held as a link. */
class EnumFieldType : CustomFieldType()

/** Registers a field for each side of each issue link type, those made at start-up and those added later. */
@Component("issueLinkTypeFields")
class IssueLinkTypeFields : SelfRegisteredXdListener<XdIssueLinkPrototype>(), AppLifecycleListenerWithDeps {
    @Autowired
    private lateinit var issueLinkPrototypeInit: AppLifecycleListener

    override fun getDependencies(): Iterable<AppLifecycleListener> = listOf(issueLinkPrototypeInit)

    override fun start() = transactional { XdIssueLinkPrototype.all().toList().forEach { register(it) } }

    override fun addedSync(added: XdIssueLinkPrototype) = register(added)

    private fun register(prototype: XdIssueLinkPrototype) {
        listOf(true, false).map { prototype.getRoleName(it) }.distinct().forEach { role ->
            BaseField.registerCategoryField(role, LinkTypeField(role))
        }
    }
}
