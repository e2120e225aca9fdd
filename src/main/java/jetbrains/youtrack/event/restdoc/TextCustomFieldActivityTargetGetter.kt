/*
 * Returns the target of a TextCustomFieldActivityItem; a null or differently typed argument fails
 * the cast and throws.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.category.custom.TextCustomFieldActivityItem

object TextCustomFieldActivityTargetGetter : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? {
        return (p1 as TextCustomFieldActivityItem).target
    }
}
