package jetbrains.youtrack.event.refactoring

/**
 * Supplies the entities of one type whose events may have to be recreated. Every bean of this type
 * is collected by the event recreation handler service.
 */
interface EventRecreationHandler {

    /**
     * Entity type of the stub targets, used in log messages.
     */
    val entityType: String

    /**
     * One stub per entity; a stub without an event asks for a new ADD event of its target.
     */
    val stubs: Sequence<EventRecreationStub>
}
