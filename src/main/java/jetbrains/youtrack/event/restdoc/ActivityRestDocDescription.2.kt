package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ActivityRestDocDescription : (GapDocStringBuilder) -> Any {
    /**
     * The builder argument is ignored and the resource description is a fixed string.
     */
    override fun invoke(doc: GapDocStringBuilder) = "This resource provides access to the activities with the possibility to filter them by various parameters."
}
