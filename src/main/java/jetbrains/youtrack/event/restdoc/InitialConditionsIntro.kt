package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * It ends with a colon because InitialConditionsList supplies the conditions that follow.
 */
object InitialConditionsIntro: (GapDocStringBuilder) -> String {
    override fun invoke(p1: GapDocStringBuilder) =
        "Let's consider the following statements as initial conditions for the example:"
}
