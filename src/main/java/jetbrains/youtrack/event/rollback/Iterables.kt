package jetbrains.youtrack.event.rollback

/**
 * Filters on iteration, so the source is read only as far as the caller iterates, and each new
 * iteration reads it again.
 */
fun <T> Iterable<T>.filterLazy(predicate: (T) -> Boolean): Iterable<T> =
        Iterable { this@filterLazy.asSequence().filter(predicate).iterator() }
