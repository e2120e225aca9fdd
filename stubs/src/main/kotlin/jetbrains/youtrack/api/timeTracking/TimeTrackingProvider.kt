// Stand-in for the host's time tracking: which custom fields hold periods (stored as minutes) and the period for a number of minutes.
package jetbrains.youtrack.api.timeTracking

import jetbrains.exodus.entitystore.Entity
import org.joda.time.Period

class TimeTrackingProvider {
    /** Whether the prototype's type is the period type. */
    fun isPeriodField(prototype: Entity): Boolean = prototype.getProperty("typeName") == "periodFieldType"

    fun getPeriod(minutes: Int): Period = Period.minutes(minutes).normalizedStandard()
}

val timeTrackingProvider = TimeTrackingProvider()
