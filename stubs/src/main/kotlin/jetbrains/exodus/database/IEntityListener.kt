// Stand-in for the host's entity listener contract.
package jetbrains.exodus.database

interface IEntityListener<T> {
    fun addedSync(added: T) {}
    fun updatedSync(old: T, current: T) {}
    fun removedSync(removed: T) {}
}
