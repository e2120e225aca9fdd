// Stand-in for the host's base of activity categories: the id and the field a change is about; matching and wrapping come from the category itself.
package jetbrains.youtrack.api.events

import jetbrains.youtrack.api.parser.IField

abstract class AbstractEventCategory : EventCategory {
    /** The simple class name, e.g. "SummaryCategory"; REST filters name categories by it. */
    override val id: String get() = javaClass.simpleName

    /** The issue field the change is about; null when it is about no field. */
    open fun getField(e: Event): IField? = null
}
