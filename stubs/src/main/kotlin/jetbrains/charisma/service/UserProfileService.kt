// Stand-in for the host's user profiles: the general profile holds the user's time zone (stored on the user, unset means none).
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.user.XdUser
import org.joda.time.DateTimeZone

class GeneralUserProfile(private val user: XdUser) {
    val timeZone: DateTimeZone?
        get() = (user.entity.getProperty("timezone") as String?)?.let { DateTimeZone.forID(it) }

    /** The user's language tag (e.g. "de-DE"); unset means none. */
    val locale: java.util.Locale?
        get() = (user.entity.getProperty("locale") as String?)?.let { java.util.Locale.forLanguageTag(it) }
}

class UserProfileService {
    fun getGeneralUserProfile(user: XdUser): GeneralUserProfile = GeneralUserProfile(user)
}

val userProfileService = UserProfileService()
