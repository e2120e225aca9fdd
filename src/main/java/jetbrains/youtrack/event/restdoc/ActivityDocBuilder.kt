/*
 * Renders the activity-category section of the REST docs into a GapDocStringBuilder: an intro
 * paragraph, a table with one row per CreateActivityData, then a fixed list of four resource
 * links. Each call iterates options again, in their own order.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p
import jetbrains.youtrack.gaprest.doc.model.table
import jetbrains.youtrack.gaprest.doc.model.td
import jetbrains.youtrack.gaprest.doc.model.tr

/**
 * Writes a table that maps activity categories to their activity classes,
 * followed by the list of resources that require activity categories.
 */
class ActivityDocBuilder(
    private val options: Sequence<CreateActivityData>
) : (GapDocStringBuilder) -> Unit {

    override operator fun invoke(doc: GapDocStringBuilder) {
        doc.p(ActivityIntro)

        doc.table {
            // The header row goes in before any data rows, so an empty options sequence still
            // gives a table with only this row.
            tr(ActivityRestDocTableRow)
            options.forEach { createActivityData ->
                tr {
                    td {
                        // The name cell is built from the whole data object and then applied to
                        // this cell as its receiver.
                        ActivityRestDocCategoryNameCell(createActivityData)(this)
                    }
                    td {
                        list {
                            // Each activity class gets its own list item, and every link in the
                            // row shares the category's genericParameter, which may be null.
                            createActivityData.activityClasses.forEach {
                                li {
                                    ActivityRestDoc.link(it, createActivityData.genericParameter)
                                }
                            }
                        }
                    }
                }
            }
        }

        doc.p { "Here is the list of resources that require activity categories:" }

        // These entries are fixed and do not depend on options.
        doc.list {
            li { "<a href=\"https://docs.example/help/youtrack/devportal/resource-api-activities.html#get_all-ActivityItem-method\">GET Activity Items</a>" }
            li { "<a href=\"https://docs.example/help/youtrack/devportal/operations-api-activitiesPage.html#get-ActivityCursorPage-method\">Get Activities Page</a>" }
            li { "<a href=\"https://docs.example/help/youtrack/devportal/resource-api-issues-issueID-activities.html#get_all-ActivityItem-method\">GET Issue Activity Items</a>" }
            li { "<a href=\"https://docs.example/help/youtrack/devportal/operations-api-issues-issueID-activitiesPage.html#get-ActivityCursorPage-method\">Get Issue Activities Page</a>" }
        }
    }
}
