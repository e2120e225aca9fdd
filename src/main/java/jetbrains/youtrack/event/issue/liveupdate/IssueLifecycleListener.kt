/*
 * Spring component that, when the application stops, closes the single-issue listener container
 * and then the issue-list container against the transient entity store; start does nothing. The
 * list container is injected by the same bean name that getIssueListListenerContainer looks up.
 */
package jetbrains.youtrack.event.issue.liveupdate

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.event.liveupdate.IssuesListSubscription

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component

@Component
@LocalScoped
internal class IssueLifecycleListener : AppLifecycleListener {

    @Autowired
    private lateinit var container: IssueListenerContainer

    @Qualifier("issueListListenerContainer")
    @Autowired
    private lateinit var issueListContainer: IssueListListenerContainer<IssuesListSubscription>

    @Qualifier("transientEntityStore")
    @Autowired
    private lateinit var store: TransientEntityStore

    override fun start() {}

    override fun stop() {
        container.close(store)
        issueListContainer.close(store)
    }

}
