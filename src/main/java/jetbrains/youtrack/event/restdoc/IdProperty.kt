/*
 * Property reference to ActivityCursorPage.id, so this member is named without a string.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage

internal val IdProperty = ActivityCursorPage::id
