/*
 * Declares the abstract base for activity entries, a delegate provider parameterized by itself.
 */
package jetbrains.youtrack.event.gaprest

import jetbrains.gap.resource.metadata.DelegateProvider

abstract class Activity : DelegateProvider<Activity>()
