/*
 * Lambda that always returns true, the flag for the added member.
 */
package jetbrains.youtrack.event.restdoc

internal val ActivityRestDocAddedFlag: () -> Boolean = flag@ {
    return@flag true
}
