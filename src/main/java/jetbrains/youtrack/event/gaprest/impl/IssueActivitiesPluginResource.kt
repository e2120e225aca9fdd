/*
 * Serves an issue's activities under the path activities by wrapping the issue's persistent entity
 * in a ContainerActivitiesResource. No request parameters are read here.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.plugin.PluginResource
import jetbrains.youtrack.api.rest.RestPublic

import org.springframework.stereotype.Component

@Component
@RestPublic
public class IssueActivitiesPluginResource : ActivityParamExtractable, PluginResource<Issue> {

    public override val path: String = "activities"

    override fun invoke(item: Issue): ContainerActivitiesResource {
        return ContainerActivitiesResource(item.getEntity())
    }

}
