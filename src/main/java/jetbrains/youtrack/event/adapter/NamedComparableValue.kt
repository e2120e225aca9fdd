package jetbrains.youtrack.event.adapter

/**
 * Keeps the raw value next to its text, so values can be compared without parsing the text.
 */
class NamedComparableValue<T>(value: T, presentation: String?, val comparableValue: Comparable<Any>?) : NamedValue<T>(value, presentation)
