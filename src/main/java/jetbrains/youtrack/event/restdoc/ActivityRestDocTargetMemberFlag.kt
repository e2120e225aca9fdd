/*
 * Lambda that always returns true, the flag for the targetMember member.
 */
package jetbrains.youtrack.event.restdoc

internal val ActivityRestDocTargetMemberFlag: () -> Boolean = flag@ {
    return@flag true
}
