/*
 * Exposes event-related Spring beans as top-level properties that are looked up through
 * ServiceLocator on every read. It also adds extension properties that find an entity's change
 * handler through the event issue listener.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.event.EventIssueListener
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.XdEntity

val eventConsumer: EventConsumerImpl
    get() = ServiceLocator.getBean("eventConsumer") as EventConsumerImpl

val eventProducer: EventProducerImpl
    get() = ServiceLocator.getBean("eventProducer") as EventProducerImpl

val eventIssueListenerWithChangeHandlers: EventIssueListener
    get() = ServiceLocator.getBean("eventIssueListener") as EventIssueListener

val eventConstraintsLifecycle: EventIssueLinkConstraintsLifecycleListener
    get() = ServiceLocator.getBean("eventConstraintsLifecycle") as EventIssueLinkConstraintsLifecycleListener

/**
 * Hard cast, so a handler that is not an AbstractChangeHandler throws here, whereas the Entity
 * variant below returns null.
 */
val <T : XdEntity> T.changeHandler: AbstractChangeHandler<*, *, T>
    get() = eventIssueListenerWithChangeHandlers.getHandler(this.entity) as AbstractChangeHandler<*, *, T>

val Entity.changeHandler: AbstractChangeHandler<*, *, *>?
    get() = eventIssueListenerWithChangeHandlers.getHandler(this) as? AbstractChangeHandler<*, *, *>
