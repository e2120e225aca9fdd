package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem

/**
 * Keeps activity classes that are assignable to the given return type.
 */
class ActivityClassFilter(
    private val returnType: Class<ActivityItem>
) : (Class<out ActivityItem>) -> Boolean {
    override operator fun invoke(it: Class<out ActivityItem>): Boolean {
        // Subclasses and returnType itself pass, so returnType ActivityItem accepts every class.
        return returnType.isAssignableFrom(it)
    }
}
