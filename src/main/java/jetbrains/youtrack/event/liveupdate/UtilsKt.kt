package jetbrains.youtrack.event.liveupdate

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import javax.servlet.ServletContext
import jetbrains.charisma.maintenance.Timings
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.issue.IssueNode
import jetbrains.exodus.core.dataStructures.persistent.PersistentHashMap
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.SecurityCompatible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.event.persistent.DirectDTO
import jetbrains.youtrack.event.persistent.EntityRemovedDTO
import jetbrains.youtrack.event.persistent.IssueContainingDTO
import jetbrains.youtrack.event.persistent.PersistentEventContainingDTO
import jetbrains.youtrack.eventSource.liveUpdateLog
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.persistent.security.issueSecurity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.XdQuery
import jetbrains.youtrack.gaprest.db.session
import kotlin.concurrent.withLock

/**
 * Looks up a recorded nanosecond timing by name and formats it; a name with no recorded value
 * yields "???" instead of failing.
 */
fun Timings.get(name: String): String {
    return data[name]?.let { Timings.formatNanos(it) } ?: "???"
}

/**
 * Wraps this id's typeId and localId in a new PersistentEntity and registers it in the calling
 * thread's session. There must be an open session on the current thread, and the store's
 * persistent store must be a PersistentEntityStoreImpl, or the cast throws ClassCastException.
 */
fun EntityId.toTransientEntity(transientStore: TransientEntityStore): TransientEntity {
    val persistentStore = transientStore.persistentStore as PersistentEntityStoreImpl
    val persistentEntity = PersistentEntity(
        persistentStore,
        PersistentEntityId(typeId, localId)
    )
    return transientStore.threadSessionOrThrow.newEntity(persistentEntity)
}

/**
 * Is null when the DTO carries no old group ids, so callers fall back to the issue's current
 * permitted groups. Otherwise the returned lambda resolves the ids only when invoked, so it must
 * run inside a session.
 */
val DirectDTO.oldGroupsGetter: (() -> XdQuery<XdUserGroup>)?
    get() = oldGroups?.let { entityIds ->
        {
            entityIds.asSequence().map { it.toTransientEntity(transientEntityStore) }.asIterable().asQuery(XdUserGroup)
        }
    }

/**
 * Same pattern for the old user ids: null without them, otherwise a lazy lambda that builds an
 * XdUser query.
 */
val DirectDTO.oldUsersGetter: (() -> XdQuery<XdUser>)?
    get() = oldUsers?.let { entityIds ->
        {
            entityIds.asSequence().map { it.toTransientEntity(transientEntityStore) }.asIterable().asQuery(XdUser)
        }
    }

/**
 * Same pattern for the old project id, resolved to a single XdProject when the lambda is invoked.
 */
val DirectDTO.oldProjectGetter: (() -> XdProject)?
    get() = oldProject?.let { entityId ->
        { entityId.toTransientEntity(transientEntityStore).toXd<XdProject>() }
    }

/**
 * Decides read access for a user, optionally against the groups, users and project captured in a
 * DTO, so visibility can be judged as it stood before a change. The checks run in order: a null
 * user is denied, then drafts, then project-level security, or reporter-only access when there is
 * no project.
 */
fun XdIssue.isReadAccessible(
    user: XdUser?,
    groupsGetter: (() -> XdQuery<XdUserGroup>)?,
    usersGetter: (() -> XdQuery<XdUser>)?,
    projectGetter: (() -> XdProject)?
) : Boolean {
    if (user == null) {
        return false
    }

    // A draft with an owner is hidden from every other user, whatever the project permissions say.
    if (draftOwner != null && draftOwner != user) {
        return false
    }
    // A supplied projectGetter overrides the issue's current project, including when that getter
    // returns null.
    val project = when {
        projectGetter != null -> projectGetter()
        else -> this.project
    }
    val self = this
    return if (project != null) {
        // issue is a part of some project
        issueSecurity.isReadAccessibleInProject(object : SecurityCompatible<XdUser> {
            override fun getPermittedOwner(): XdUser = self.permittedOwner
            override fun getPermittedGroup(): XdQuery<XdUserGroup> =
                    groupsGetter?.invoke() ?: self.permittedGroup

            override fun getPermittedUser(): XdQuery<XdUser> =
                    usersGetter?.invoke() ?: self.permittedUser
        }, user, project)
    } else {
        // issue is a part of no project
        // only issue reporter can see this issue
        user == self.reporter
    }
}

/**
 * Stores are compared by equality, and the exception message names both store locations.
 */
fun assertStores(storedEntity: Entity, updatedEntity: Entity) {
    val currentStore = storedEntity.store
    val otherStore = updatedEntity.store
    if (otherStore != currentStore) {
        throw IllegalArgumentException(
            "Attempt to add entity with store ${otherStore.location} instead of ${currentStore.location}"
        )
    }
}

/**
 * Besides resolving the issue id, this records the entity as the single container in GapContext,
 * so callers that rely on that context must go through this function.
 */
fun issue(payload: IssueContainingDTO): TransientEntity {
    val entity = payload.issue.toTransientEntity(transientEntityStore)
    GapContext.value.setSingleContainer(entity)
    return entity
}

fun EntityRemovedDTO.removeAuthor(): TransientEntity {
    return changeAuthor.toTransientEntity(transientEntityStore)
}

fun EntityRemovedDTO.targetAuthor(): TransientEntity {
    return entityAuthor.toTransientEntity(transientEntityStore)
}

fun persistentEvent(payload: PersistentEventContainingDTO): TransientEntity =
    payload.persistentEvent.toTransientEntity(transientEntityStore)

/**
 * Runs block on a mutable view of the map while holding the lock. endWrite is reached only when
 * block returns normally. If block throws, withLock still releases the lock.
 */
inline fun <K : Comparable<K>, V, R> PersistentHashMap<K, V>.write(
    lock: Lock,
    block: PersistentHashMap<K, V>.MutablePersistentHashMap.() -> R
): R {
    lock.withLock {
        val root = beginWrite()
        val result = root.block()
        root.endWrite()
        return result
    }
}

/**
 * A missing, empty or whitespace-only "domain" parameter maps to the placeholder "<empty>".
 */
fun getDomain(context: ServletContext): String {
    val path = context.getInitParameter("domain")
    if (path.isNullOrBlank()) {
        return "<empty>"
    }
    return path
}

/**
 * The receiver is treated as the user. A denial is logged at debug level with that user's login
 * property and the issue id.
 */
fun Entity.canReadIssue(issue: Entity): Boolean {
    val result = issueSecurity.isAccessible(XdIssue.naturalWrap(issue), Operation.READ, XdUser.naturalWrap(this))
    if (!result) {
        liveUpdateLog.debug { "User ${getProperty(XdUser::login.name)} has no permission to read issue ${issue.id}" }
    }

    return result
}

/**
 * Keeps only nodes that resolve to an Issue entity the logged-in user may read. It maps each kept
 * id to the node's matches flag and collects the distinct projects of those issues. Each node must
 * have both an id and matches set.
 */
fun List<IssueNode>.toIdMap(): Pair<ConcurrentHashMap<EntityId, Boolean>, Set<Entity>> {
    val allIssues = ConcurrentHashMap<EntityId, Boolean>(size)
    val allProjects = ConcurrentHashMap.newKeySet<Entity>()

    val issueSecurityService = issueSecurity
    val store = transientEntityStore
    val user = loggedInUser
    for (issue in this) {
        require(issue, IssueNode::id)
        require(issue, IssueNode::matches)

        try {
            // The session is fetched on every iteration and used both to parse the node's id
            // string and to load the entity.
            val session = store.session
            val entity = session.getEntity(session.toEntityId(issue.id))
            // Entities of any other type are dropped silently, without an error.
            if (entity.type == "Issue") {
                val xdIssue = entity.toXd<XdIssue>()
                val accessible = issueSecurityService.isAccessible(xdIssue, Operation.READ, user)
                if (accessible) {
                    // Because this is a set, a project shared by several issues is stored once.
                    allProjects += xdIssue.project.entity
                    allIssues[entity.id] = issue.matches
                }
            }
        } catch (ignore: EntityRemovedInDatabaseException) {
            // removed issues are skipped
        }
    }

    return allIssues to allProjects
}
