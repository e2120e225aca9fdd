/*
 * Comment visibility category that overrides nothing; all behaviour comes from
 * AbstractEventCategory and its two mixins, plus its own Spring and RestPublic annotations.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.VisibilityCategoryMixin
import org.springframework.stereotype.Component

@Component
@RestPublic
open class CommentVisibilityCategory :
        AbstractEventCategory(),
        VisibilityCategoryMixin,
        IssueCommentCategoryMixin {
}
