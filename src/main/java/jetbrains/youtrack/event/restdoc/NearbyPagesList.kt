package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

object NearbyPagesList: (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        // The \$ keeps $top literal, and the trailing &amp; lets each example append cursor=
        // directly.
        val url = "/api/activitiesPage?\$top=100&amp;";

        builder.li(RequestExampleForwardAB(url));
        builder.li(RequestExampleReverseAB(url));
        builder.li(RequestExampleForwardBC(url));
        builder.li(RequestExampleReverseBC(url));
    }
}
