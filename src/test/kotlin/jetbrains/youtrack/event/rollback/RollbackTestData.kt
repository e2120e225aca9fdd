package jetbrains.youtrack.event.rollback

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.TestData
import jetbrains.youtrack.event.TestData.tx
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.env.StoreConfig
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdIssueTag

/** Builders and readers for the rollback tests. */
object RollbackTestData {
    /** An issue created with a description and tags, which the creation event alone records. */
    fun issueWith(author: XdUser, description: String, vararg tags: XdIssueTag): XdIssue {
        val project = TestData.project(author)
        security.user = author
        return tx {
            XdIssue.new { this.project = project; numberInProject = 1; reporter = author; summary = "Created"; this.description = description }
                .apply { tags.forEach { this.tags.add(it) } }
        }
    }

    fun tag(owner: XdUser, name: String): XdIssueTag = tx { XdIssueTag.new { this.owner = owner; this.name = name } }

    fun tagNames(issue: XdIssue): Set<String> = issue.tags.entityIterable.map { it.getProperty("name") as String }.toSet()

    /** "member:old->new" of a property event, "member:-removed+added" (link names) of another. */
    fun Event.line(): String = if (isPropertyChange) "$memberName:$oldPropertyValue->$newPropertyValue"
    else "$memberName:-${removedLinks.names()}+${addedLinks.names()}"

    private fun Iterable<jetbrains.exodus.entitystore.Entity>.names() =
        map { it.getProperty("name") ?: it.getProperty("summary") ?: it.toIdString() }

    /**
     * The link-names service as a host started with its bitmap cache switched on makes it: the
     * class is loaded afresh while the system property is set, and answers through [hasOnlyContainerTarget].
     */
    fun linkNamesServiceWithBitmap(): Any {
        val name = EventLinkNamesService::class.java.name
        val loader = object : ClassLoader(EventLinkNamesService::class.java.classLoader) {
            override fun loadClass(className: String, resolve: Boolean): Class<*> {
                if (!className.startsWith(name)) return super.loadClass(className, resolve)
                synchronized(getClassLoadingLock(className)) {
                    findLoadedClass(className)?.let { return it }
                    val bytes = parent.getResourceAsStream(className.replace('.', '/') + ".class")!!.use { it.readBytes() }
                    return defineClass(className, bytes, 0, bytes.size)
                }
            }
        }
        System.setProperty(BITMAP_PROPERTY, "true")
        try {
            val serviceClass = loader.loadClass(name)
            return serviceClass.getDeclaredConstructor().newInstance().also { serviceClass.getMethod("init").invoke(it) }
        } finally {
            System.clearProperty(BITMAP_PROPERTY)
        }
    }

    fun hasOnlyContainerTarget(service: Any, event: Entity): Boolean =
        service.javaClass.getMethod("eventHasOnlyContainerTarget", Entity::class.java).invoke(service, event) as Boolean

    /** Whether the bitmap cache holds the answer for the event. */
    fun cachedInBitmap(event: Entity): Boolean {
        val env = persistentEntityStore.environment
        val bitmap = env.computeInTransaction { env.openBitmap(persistentEntityStore.name + "#eventLinkNamesServiceCache", StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, it) }
        return env.computeInTransaction { txn -> bitmap.iterator(txn).use { it.getSearchBit(event.id.localId shl 1) && (it.next() shr 1) == event.id.localId } }
    }

    private const val BITMAP_PROPERTY = "jetbrains.youtrack.event.rollback.useBitmapForLinkNames"
}
