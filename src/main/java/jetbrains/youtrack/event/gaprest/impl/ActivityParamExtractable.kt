/*
 * Reads activity-feed filter options from the current gap REST request and turns them into typed
 * values and an EventSelector. Each extractor looks up the request through getGapRequest on every
 * call. With no request, most extractors fall back to false or null, but category extraction
 * throws instead. extractEventSelector combines the author, category, interval and member-name
 * extractors with a container and target supplied by the caller. The container and author
 * parameters are resolved to entities, and the container is also checked for read access.
 */
package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.BadRequestException
import javax.ws.rs.NotFoundException

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.category.categorizer
import jetbrains.youtrack.gaprest.filters.getGapRequest
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.rest.RestParametersExtractor
import jetbrains.youtrack.rest.TimeRestParamExtractable

import kotlinx.dnq.getSession
import kotlinx.dnq.toXd

interface ActivityParamExtractable : RestParametersExtractor, TimeRestParamExtractable {

    /**
     * A missing request and a missing reverse parameter both give false.
     */
    fun extractReverseParam(): Boolean {
        val request = getGapRequest()
        if (request != null) {
            val extractReverse = request.extractNullableReverseParam()
            if (extractReverse != null) {
                return extractReverse
            }
        }
        return false
    }

    fun extractTrimDiffParam(): Boolean {
        val request = getGapRequest()
        if (request != null) {
            val trimdiff = request.getParameter(ACTIVITY_TRIM_DIFF_PARAM)
            if (trimdiff != null) {
                // String.toBoolean is true only for "true" in any letter case, so values such as
                // "1" or "yes" give false.
                return trimdiff.toBoolean()
            }
        }
        return false
    }

    fun extractActivityParam(): String? {
        val request = getGapRequest()
        return request?.getParameter(ACTIVITY_ACTIVITY_ID_PARAM)
    }

    fun extractContainerParam(): Entity? {
        val request = getGapRequest()
        if (request != null) {
            val containerId = request.getParameter(ACTIVITY_CONTAINER_PARAM)
            if (containerId != null) {
                try {
                    // Resolves the id against the current transient session of the entity store.
                    val transientEntity =
                        transientEntityStore.getSession().run { getEntity(toEntityId(containerId)) }
                    // A container the user cannot read is reported with the same NotFoundException
                    // as a removed one, so callers see one error for both cases.
                    if (!security.isAccessible(transientEntity.toXd(), Operation.READ)) throw elementNotFound("Container", containerId)
                    return transientEntity
                } catch (e: EntityRemovedInDatabaseException) {
                    throw elementNotFound("Container", containerId)
                }
            }
        }
        return null
    }

    fun extractCursorParam(reverse: Boolean): String? {
        val request = getGapRequest()
        return request?.getParameter(ACTIVITY_CURSOR_PARAM)
    }

    fun extractEventSelector(container: Entity? = null, target: Entity? = null): EventSelector {
        // Missing interval parameters become a (null, null) pair, so both time bounds are passed
        // to the selector as null.
        val intervalParams = getGapRequest().extractIntervalParams() ?: Pair(null, null)
        return EventSelector(
            container,
            target,
            null,
            extractAuthorParam(),
            extractRequestedCategories(),
            intervalParams.first,
            intervalParams.second,
            memberName = extractMemberNameParam()
        )
    }

    fun extractAuthorParam(): Entity? {
        val request = getGapRequest()
        if (request != null) {
            val authorParam = request.extractUser(ACTIVITY_AUTHOR_PARAM)
            // Only the resolved user's entity is passed on, and parsing of the parameter is left
            // to extractUser.
            if (authorParam != null) return authorParam.entity
        }
        return null
    }

    fun extractMemberNameParam(): String? {
        val request = getGapRequest()
        return request?.getParameter(MEMBER_NAME_PARAM)
    }

    private fun elementNotFound(name: String, id: String) = NotFoundException("$name with id $id not found")

    fun extractRequestedCategories(): Set<EventCategory>? {
        // A null id set passes through as null. Otherwise, ids with no matching available category
        // are dropped silently: for example, {"a","zz"} keeps only category a if zz is unknown.
        val activityCategoriesIds = getRequestedCategoryIds() ?: return null
        return categorizer.availableCategories.filter { it.id in activityCategoriesIds }.toSet()
    }

    private fun getRequestedCategoryIds(): Set<String>? {
        val request = getGapRequest()
        if (request != null) {
            val requestedCategories = request.getRequestedParams(ACTIVITY_CATEGORIES_PARAM)
            if (requestedCategories != null) {
                // A single value is read as a comma-separated list, so "a,b" gives {"a","b"},
                // while "*" alone returns null rather than a set.
                if (requestedCategories.size == 1) {
                    val activityCategoriesStr = requestedCategories.first()
                    if (activityCategoriesStr == ACTIVITY_CATEGORIES_WILDCARD) {
                        return null
                    }
                    return activityCategoriesStr.split(ACTIVITY_CATEGORIES_DELIMITER).toSet()
                }
                // Several values are used as they are, without splitting on commas, so a value
                // "a,b" among them stays a single id.
                return requestedCategories
            }
        }
        // Reached when there is no request or no categories parameter, which makes categories
        // required, unlike the other options here.
        throw BadRequestException("No requested categories specified as a filter parameter")
    }

    companion object {
        const val ACTIVITY_CATEGORIES_PARAM = "categories"
        const val ACTIVITY_CATEGORIES_DELIMITER = ","

        const val ACTIVITY_CURSOR_PARAM = "cursor"

        const val ACTIVITY_AUTHOR_PARAM = "author"

        const val ACTIVITY_ACTIVITY_ID_PARAM = "activityId"

        const val ACTIVITY_CONTAINER_PARAM = "container"

        private const val ACTIVITY_CATEGORIES_WILDCARD = "*"

        const val ACTIVITY_TRIM_DIFF_PARAM = "trimdiff"

        const val MEMBER_NAME_PARAM = "memberName"
    }
}
