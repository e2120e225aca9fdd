// Stand-in for the host database's store interface: only the members this module calls.
package jetbrains.exodus.entitystore

interface EntityStore {
    /** Where the store lives; names the store in messages and orders stores. */
    val location: String
}
