package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * This is the first of three steps, and RequestPageSteps lists them in this order.
 */
object RequestPageIntro: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Request a page using one of the <code>activitiesPage</code> resources.";
}
