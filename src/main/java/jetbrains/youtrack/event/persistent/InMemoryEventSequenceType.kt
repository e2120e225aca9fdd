package jetbrains.youtrack.event.persistent

/**
 * How an entity's history is read; mirrors XdEventSequenceType, with DEFAULT for real events only
 * and ERROR for an unknown stored type.
 */
enum class InMemoryEventSequenceType {
    DEFAULT, ONLY_IMPORTED, SEQUENTIAL_IMPORTED_REAL, LAYERED, ERROR
}
