package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Fixed targetMember description; the builder argument goes unused.
 */
object ActivityRestDocTargetMemberDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The name of property changed in the target entity."
    }
}
