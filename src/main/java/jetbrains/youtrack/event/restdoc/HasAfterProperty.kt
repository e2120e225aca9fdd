/*
 * Property reference to ActivityCursorPage.hasAfter, so this member is named without a string.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage

internal val HasAfterProperty = ActivityCursorPage::hasAfter
