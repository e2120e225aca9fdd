/*
 * Returns the added value of a CustomFieldActivityItem; a null or differently typed argument fails
 * the cast and throws.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.category.custom.CustomFieldActivityItem

object CustomFieldActivityAddedGetter : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? {
        return (p1 as CustomFieldActivityItem).added
    }
}
