/*
 * Accepts an activity class only if it is not abstract and carries RestPublic; Java marks
 * interfaces abstract, so they are always rejected.
 */
package jetbrains.youtrack.event.restdoc

import java.lang.reflect.Modifier
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.ActivityItem

internal object PublicActivityClassPredicate : (Class<out ActivityItem>) -> Boolean {

    override fun invoke(activityClass: Class<out ActivityItem>): Boolean =
            !Modifier.isAbstract(activityClass.modifiers) && activityClass.isAnnotationPresent(RestPublic::class.java)

}
