/*
 * Holds a reusable event slot whose set call records the current web servlet context along with
 * the payload.
 */
package jetbrains.youtrack.event.persistent

import javax.servlet.ServletContext

import jetbrains.youtrack.spring.controller.WebLocalScope

data class InMemoryEvent(var context: ServletContext? = null, var payload: Any? = null) {

    fun set(payload: Any) {
        context = WebLocalScope.container.context
        this.payload = payload
    }
}
