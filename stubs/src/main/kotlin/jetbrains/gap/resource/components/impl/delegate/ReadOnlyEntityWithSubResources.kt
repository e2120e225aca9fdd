// Stand-in for the host REST framework's read-only sub-resource of one entity whose members may be resources too.
package jetbrains.gap.resource.components.impl.delegate

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.ReadOnlyEntity

open class ReadOnlyEntityWithSubResources(entity: Entity) : ReadOnlyEntity(entity)
