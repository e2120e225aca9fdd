package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for the activities resource; all of its configuration comes from
 * ActivityRestDocSetup.
 */
class ActivityRestDoc : GapDocContainer(ActivityRestDocSetup)
