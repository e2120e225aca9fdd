// Stand-in for the host server: boots the store, the entity model and the Spring context with the module's beans, runs the start-up hooks; main shows the module at work on a small data set.
package host

import jetbrains.charisma.event.EventIssueListener
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.teamsys.dnq.runtime.eventsCompat.EventsMultiplexerLegacy
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.AppLifecycleListenerWithDeps
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.event.gaprest.impl.IssueActivitiesPluginResource
import jetbrains.youtrack.event.persistent.getEventsDirect
import jetbrains.youtrack.event.rollback.SingleEvent
import jetbrains.youtrack.event.rollback.eventRollbackService
import jetbrains.youtrack.event.rollback.debugInfo
import jetbrains.youtrack.event.rollback.eventDeltaDescriptions
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.filters.GapRequest
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdModel
import kotlinx.dnq.query.toList
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.core.Ordered

class Host(val context: AnnotationConfigApplicationContext)

/** Creates the store and the entity model, starts the Spring context over the module and runs the start-up hooks. */
fun boot(): Host {
    val store = TransientEntityStore()
    TransientStoreContainer.store = store
    XdModel.scanPackages("jetbrains")
    val multiplexer = EventsMultiplexerLegacy()
    EventsMultiplexerLegacy.setInstance(multiplexer)

    val context = AnnotationConfigApplicationContext()
    context.beanFactory.registerSingleton("transientEntityStore", store)
    context.beanFactory.registerSingleton("modelMetaData", store.modelMetaData)
    context.beanFactory.registerSingleton("eventsMultiplexer", multiplexer)
    ServiceLocator.context = context
    context.scan("jetbrains.youtrack.event", "jetbrains.charisma.event", "host")
    context.refresh()

    store.listeners += context.getBean(EventIssueListener::class.java).sessionListener
    store.listeners += multiplexer
    startAll(context.getBeansOfType(AppLifecycleListener::class.java).values)
    return Host(context)
}

/** Starts each hook once, its dependencies first, otherwise in Spring's order. */
private fun startAll(listeners: Collection<AppLifecycleListener>) {
    val started = mutableSetOf<AppLifecycleListener>()
    fun start(listener: AppLifecycleListener) {
        if (!started.add(listener)) return
        (listener as? AppLifecycleListenerWithDeps)?.getDependencies()?.forEach { start(it) }
        listener.start()
    }
    // Only the Ordered interface is read, so an @Order annotation on a hook is ignored here,
    // unlike Spring's AnnotationAwareOrderComparator; hooks without an order go last, and hooks
    // with equal order keep the order getBeansOfType gave, since sortedBy is stable.
    listeners.sortedBy { (it as? Ordered)?.order ?: Ordered.LOWEST_PRECEDENCE }.forEach { start(it) }
}

fun main() {
    val host = boot()
    val (issue, comment) = transactional {
        val admin = XdUser.new { login = "admin"; fullName = "Admin"; isAdmin = true }
        security.user = admin
        XdUser.new { login = "jdoe"; fullName = "John Doe" }
        val project = XdProject.new { name = "Demo"; shortName = "DEMO"; leader = admin }
        XdIssue.new { this.project = project; numberInProject = 1; reporter = admin; summary = "Login fails" }
    }.let { issue ->
        val jdoe = transactional { XdUser.all().toList().first { it.login == "jdoe" } }
        security.user = jdoe
        transactional { issue.summary = "Login fails on the start page" }
        transactional { issue.description = "Steps:\n1. open the start page\n2. log in" }
        val comment = transactional { XdIssueComment.new { this.issue = issue; author = jdoe; text = "I see it too" } }
        transactional { comment.text = "I see it too, on both browsers" }
        issue to comment
    }
    transactional {
        println("Events of ${issue.idReadable} (comment ${comment.xdId}):")
        issue.getEventsDirect().toList().forEach { event ->
            val single = SingleEvent(event)
            println(single.debugInfo)
            event.eventDeltaDescriptions.forEach { println("    $it") }
        }
    }
    // The issue's activities, read as the host's REST layer serves GET issues/{id}/activities?categories=*
    GapRequest.serve(GapRequest(mapOf("categories" to listOf("*")))) {
        transactional {
            println("Activities of ${issue.idReadable}:")
            val activities = host.context.getBean(IssueActivitiesPluginResource::class.java).invoke(XodusDatabase.wrap(Issue::class.java, issue.entity))
            activities.get(null, null, null).map { it as ActivityItem }.forEach {
                val change = "${it.removed} -> ${it.added}".replace("\n", " / ")
                println("  ${it.id} ${it.category.id} ${it.targetMember ?: ""} by ${it.author.entity.getProperty("login")}: $change")
            }
        }
    }
    // The notification lines of the issue's changes, oldest first, as the host's notification code presents them
    transactional {
        println("Notifications of ${issue.idReadable}:")
        eventRollbackService.reconstructInMemoryReversedEvents(issue).toList().asReversed().forEach { event ->
            notificationAdapter(event)?.let { println("  ${it.presentation}") }
        }
    }
    host.context.close()
}
