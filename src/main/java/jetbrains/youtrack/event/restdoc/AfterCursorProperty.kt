/*
 * Property reference to ActivityCursorPage.afterCursor, so this member is named without a string.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage

internal val AfterCursorProperty = ActivityCursorPage::afterCursor
