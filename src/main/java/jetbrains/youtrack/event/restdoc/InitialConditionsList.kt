package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

/**
 * The setup comes first, then the [B] page, and the examples assume both conditions.
 */
object InitialConditionsList: (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        builder.li(ActivityItemsSetup);
        builder.li(SinglePageResult);
    }
}
