// Stand-in for the host's name of an issue field as it is typed in a query.
package jetbrains.youtrack.api.parser

/** One name of a field; [kind] tells how the name may be used, [NONE] meaning no restriction. */
class FieldAlias(val ordinal: Int, val name: String, val kind: Int) {
    companion object {
        const val NONE = 0
    }
}
