/*
 * Builds a CreateActivityData for an event category class by reading its public
 * createActivity(Event) method through reflection. The method's return type decides which activity
 * classes are documented. Its first generic type argument, when that argument is a plain class,
 * supplies a simple name. A category without such a method makes getMethod throw
 * NoSuchMethodException.
 */
package jetbrains.youtrack.event.restdoc

import java.lang.reflect.ParameterizedType
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.gaprest.ActivityItem

internal class ActivityCategoryDataFactory(private val publicActivityClasses: Sequence<Class<out ActivityItem>>) :
        (Class<out EventCategory>) -> CreateActivityData {

    override fun invoke(categoryClass: Class<out EventCategory>): CreateActivityData {
        val createActivityMethod = categoryClass.getMethod("createActivity", Event::class.java)
        val activityClass = createActivityMethod.returnType as Class<ActivityItem>
        // This is null when the return type is not parameterized or its first argument is a type
        // variable or wildcard.
        val actualGenericParameter = (createActivityMethod.genericReturnType as? ParameterizedType)?.let { parameterized ->
            (parameterized.actualTypeArguments[0] as? Class<*>)?.simpleName
        }

        // SimpleValueActivityItem is documented as is; other return types expand to their public subclasses
        val activityClasses = if (activityClass.simpleName == "SimpleValueActivityItem") {
            listOf(activityClass)
        } else {
            // The sequence is filtered again on each invoke and copied into a list.
            publicActivityClasses
                    .filter(ActivityClassFilter(activityClass))
                    .toList()
        }

        return CreateActivityData(categoryClass, activityClasses, actualGenericParameter)
    }
}
