// Stand-in for the host's localization: the English text is read off the message key ("Owner.Words_with_{arg}" gives "Words with <arg>").
package jetbrains.youtrack.api.l10n

import kotlin.properties.ReadOnlyProperty

interface LocalizationMessagesContainer

/** The key's text, each {placeholder} filled with the next argument. */
fun localize(key: String, vararg args: Any?): String {
    var i = 0
    return key.substringAfter('.').replace('_', ' ').replace(Regex("\\{[^}]*}")) { if (i < args.size) args[i++].toString() else it.value }
}

fun localize0(key: String): ReadOnlyProperty<Any?, () -> String> = ReadOnlyProperty { _, _ -> { localize(key) } }

fun localize1(key: String): ReadOnlyProperty<Any?, (Any?) -> String> = ReadOnlyProperty { _, _ -> { a -> localize(key, a) } }
