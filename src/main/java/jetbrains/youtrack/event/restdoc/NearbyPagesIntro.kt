package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * This introduces the list built by NearbyPagesList, which is why it ends with a colon.
 */
object NearbyPagesIntro: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        """
                    To request nearby pages of activities, we can use the cursors of the received page and request
                    the page starting from the cursor to different directions. The following combinations are possible:
                    """;
}
