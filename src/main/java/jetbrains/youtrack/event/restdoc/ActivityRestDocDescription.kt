/*
 * Holds two texts for the activity resource documentation: an intro that explains categories and
 * the categories query parameter, and a short top-level description.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * A raw string, so the HTML code tags and the surrounding whitespace pass to the caller as
 * written.
 */
internal val ActivityIntro: GapDocStringBuilder.() -> Any = {
    """
                Represents all activities of the similar nature. The following table shows available activity categories
                and activity items that match them. You must provide category IDs in the <code>categories</code> query 
                parameter for <code>GET</code> requests to the activity-related resources.
            """
}

/**
 * An object that implements the function type itself, so it can go wherever a builder-to-Any
 * function is expected; the doc argument is ignored.
 */
internal object ActivityRestDocDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "This resource provides access to the activities with the possibility to filter them by various parameters."
}
