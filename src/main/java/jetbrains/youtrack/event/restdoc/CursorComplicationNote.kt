package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Defines the "A^B" gap notation that every cursor example below depends on.
 */
object CursorComplicationNote: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        """
                    The real value of the cursor is a complication string. Used notation "A^B" shows that the cursor
                    points to the gap between items A and B.    
                    """;
}
