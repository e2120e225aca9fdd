/*
 * Lambda that ignores the builder and returns the description text for reverse.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val ReverseDescription: Function1<GapDocStringBuilder, Any?> = {
  """
                Indicates whether the order of returning activities on the page is from newest to oldest or the opposite.
                If <code>false</code>, then the oldest activity item that matches a selected filter is returned first.
                If <code>true</code>, then the newest activity is returned first. By default, <code>false</code>.
                """
}
