// Stand-in for the host's per-request cache of issue data: lookups of a project's custom fields by name, misses included.
package jetbrains.charisma.smartui.dto

import jetbrains.exodus.entitystore.Entity

class IssueRequestDataHolder {
    private val projectCustomFields = HashMap<Pair<Entity, String>, Entity?>()

    fun hasProjectCustomField(project: Entity, name: String): Boolean = projectCustomFields.containsKey(project to name)

    fun getProjectCustomField(project: Entity, name: String): Entity? = projectCustomFields[project to name]

    fun setProjectCustomField(project: Entity, name: String, field: Entity?) {
        projectCustomFields[project to name] = field
    }

    companion object {
        private val current = ThreadLocal<IssueRequestDataHolder?>()

        /** The holder of the request the current thread serves, or null outside a request. */
        @JvmStatic
        fun get(): IssueRequestDataHolder? = current.get()

        /** What the host does around a request: the block runs with a fresh holder. */
        fun <T> during(block: () -> T): T {
            val previous = current.get()
            current.set(IssueRequestDataHolder())
            try {
                return block()
            } finally {
                current.set(previous)
            }
        }
    }
}
