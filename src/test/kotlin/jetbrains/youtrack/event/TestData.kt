/*
 * Builds the data the event tests share: a host that is booted once, and builders for users,
 * projects, issues and event lists that each run in a transaction. Logins, short names and issue
 * numbers take a shared counter, so each call gets a fresh number.
 */
package jetbrains.youtrack.event

import host.Host
import host.boot
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventsDirect
import kotlinx.dnq.query.toList
import java.util.concurrent.atomic.AtomicInteger

/** One booted example host per test run, and small data builders; each test makes its own data. */
object TestData {
    /**
     * boot() runs on first access only; all later tests reuse the same host.
     */
    val host: Host by lazy { boot() }
    private val counter = AtomicInteger()

    fun <T> tx(block: () -> T): T {
        // Touching host makes sure the host is booted before the transaction starts.
        host
        return transactional { block() }
    }

    fun user(admin: Boolean = false): XdUser = tx {
        // The counter is shared with projects and issue numbers. If the first call makes "user1",
        // a project made next is "P2".
        val n = counter.incrementAndGet()
        XdUser.new { login = "user$n"; fullName = "User $n"; isAdmin = admin }
    }

    fun project(leader: XdUser): XdProject = tx {
        val n = counter.incrementAndGet()
        XdProject.new { name = "Project $n"; shortName = "P$n"; this.leader = leader }
    }

    /** A reported issue created by the user, who stays logged in. */
    fun issue(author: XdUser, project: XdProject = project(author), summary: String = "Summary"): XdIssue {
        // The author is set outside the transaction and stays logged in for the rest of the test.
        security.user = author
        // numberInProject takes the shared counter, so the numbers are unique but not consecutive
        // within a project.
        return tx { XdIssue.new { this.project = project; numberInProject = counter.incrementAndGet().toLong(); reporter = author; this.summary = summary } }
    }

    /**
     * The events are read inside a transaction and copied into a list, so callers can index and
     * count them.
     */
    fun events(issue: XdIssue): List<XdAbstractEvent> = tx { issue.getEventsDirect().toList() }
}
