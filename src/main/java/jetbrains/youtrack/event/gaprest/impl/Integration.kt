/*
 * Abstract REST entity for an integration with name, type and optional URL; isAccessible always
 * returns true.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.gap.resource.Entity

public abstract class Integration() : Entity() {

    public abstract val name: String

    public abstract val type: String

    public abstract val url: String?

    protected override fun isAccessible(): Boolean = true

}
