/*
 * Renders an activity's target text container as markup: the event target is converted to an
 * XdTextContainer and passed to a renderer built with the context issue and the current user's
 * profile settings.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.gaprest.RestInternal
import kotlinx.dnq.toXd

@RestInternal
abstract class MarkupActivityItem<T>(event: Event? = null) : SimpleValueActivityItem<T>(event) {
    open val markup: String? get() =
        extractTextContainer().let { textContainer ->
            markupRenderFactory.createBuilder()
                .contextTextContainer(contextIssue?.toXd() as XdTextContainer?)
                .useSettingFromCurrentUserProfile()
                .render(textContainer)
        }

    private fun extractTextContainer(): XdTextContainer =
        event.target.toXd() as XdTextContainer

    /**
     * Defaults to the event's container; subclasses can override it to change the context used
     * when rendering.
     */
    protected open val contextIssue: Entity? get() = event.container
}
