package jetbrains.youtrack.event.adapter

/**
 * A changed value together with its text as a notification shows it.
 */
open class NamedValue<T>(val value: T, val presentation: String?)
