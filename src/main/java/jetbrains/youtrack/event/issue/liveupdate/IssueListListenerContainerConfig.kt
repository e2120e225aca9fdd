package jetbrains.youtrack.event.issue.liveupdate

import jetbrains.youtrack.event.liveupdate.IssuesListSubscription

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * Declares the issue-list container, which is looked up by the name "issueListListenerContainer".
 */
@Configuration(proxyBeanMethods = false)
class IssueListListenerContainerConfig {
    @Bean("issueListListenerContainer")
    fun issueListListenerContainer(): IssueListListenerContainer<IssuesListSubscription> = IssueListListenerContainer()
}
