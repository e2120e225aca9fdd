/*
 * Property reference to ActivityCursorPage.hasBefore, so this member is named without a string.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage

internal val HasBeforeProperty = ActivityCursorPage::hasBefore
