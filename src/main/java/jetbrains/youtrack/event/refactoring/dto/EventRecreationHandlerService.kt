/*
 * A Spring service holding every EventRecreationHandler bean as a list. The list is injected after
 * construction, so reading it earlier throws.
 */
package jetbrains.youtrack.event.refactoring.dto

import jetbrains.youtrack.event.refactoring.EventRecreationHandler
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("eventRecreationHandlerService")
class EventRecreationHandlerService {

    @Autowired(required = true)
    lateinit var handlers : List<EventRecreationHandler>

}
