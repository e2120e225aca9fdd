// Stand-in for the host's message lookup by key, with the same key-to-text rule as the localization delegates.
package jetbrains.youtrack.core.l10n

import jetbrains.youtrack.api.l10n.localize

class Localizer {
    fun localizedMsg(key: String, vararg args: Any?): String = localize(key, *args)
}

val localizer = Localizer()
