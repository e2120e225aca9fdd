/*
 * Configures the documentation for the get-all-activities method. The shared parameter setup runs
 * first, then the summary text, then the two samples in order; both samples read their responses
 * from the same container.
 */
package jetbrains.youtrack.event.restdoc

internal class GetAllActivitiesConfig(private val fillCommonParameters: ((jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef) -> kotlin.Unit), private val container: jetbrains.youtrack.gaprest.doc.model.GapDocContainer) : ((jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef) -> kotlin.Unit) {
    override fun invoke(getAll: jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef) {
        fillCommonParameters(getAll)
        getAll.doc(GetAllActivitiesDoc)
        getAll.sample(FirstSample(container))
        getAll.sample(SecondSample(container))
    }
}
