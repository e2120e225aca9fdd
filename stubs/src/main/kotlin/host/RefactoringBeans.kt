// Stand-in for the host's beans that the data refactorings and history repairs look up by name.
package host

import jetbrains.charisma.persistent.issueFolders.StarService
import jetbrains.charisma.persistent.issueFolders.starService as hostStarService
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.features.FeatureFlag
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration(proxyBeanMethods = false)
class RefactoringBeans {
    @Bean("starService")
    fun starService(): StarService = hostStarService

    /** On while the configuration key is "true". */
    @Bean("prodFeatureFlag")
    fun prodFeatureFlag() = FeatureFlag("jetbrains.youtrack.featureFlag.prod")

    @Bean("queryEngine")
    fun queryEngine() = YouTrackTransientQueryEngine()

    /** Marks events whose author was lost and replaced when history was recreated. */
    @Bean("lostAuthorEventMarker")
    fun lostAuthorEventMarker() = EventMarker(3)
}
