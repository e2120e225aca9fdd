/*
 * Exposes ActivityCursorPage's nullable beforeCursor by delegating every KProperty1 member to that
 * property reference.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ActivityCursorPage
import kotlin.reflect.KProperty1

internal object ActivityRestDocBeforeCursor : KProperty1<ActivityCursorPage, String?> by ActivityCursorPage::beforeCursor
