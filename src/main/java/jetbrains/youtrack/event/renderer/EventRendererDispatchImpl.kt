/*
 * Chooses the renderer for an event by its category, using a map built once from all injected
 * EventRenderer beans. For custom-field change events it returns null when the field prototype is
 * missing, with a warning, or is a text field, so those events are not rendered.
 */
package jetbrains.youtrack.event.renderer

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.simple.common.textFieldType
import jetbrains.charisma.event.EventRenderer
import jetbrains.charisma.event.EventRendererDispatch
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.rollback.debugInfo

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("eventRendererDispatch")
class EventRendererDispatchImpl : EventRendererDispatch {

    companion object: KLogging()

    @Autowired
    private var renderers = listOf<EventRenderer>()
    private lateinit var cache: Map<EventCategory, EventRenderer>

    @PostConstruct
    fun setup() {
        /**
         * associateBy keeps the last renderer per category, and a category with no renderer yields
         * null from findRenderer.
         */
        cache = renderers.associateBy { it.category }
    }

    override fun findRenderer(event: Event): EventRenderer? = cache[event.category].let {
        if (it is CustomFieldChangeRenderer) {
            val prototype = it.extractAnyPrototype(event)
            when {
                prototype == null -> {
                    logger.warn { "Skip rendering of corrupted event ${event.debugInfo}, event refers to the null prototype" }
                    return null
                }
                // Text-field changes are never rendered through this dispatch.
                prototype.type == textFieldType -> return null
                else -> it
            }
        } else {
            it
        }
    }
}
