// Stand-in for the host's query helper: the number of entities a query holds.
package jetbrains.charisma.main

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.size

fun XdQuery<*>.getSize(): Int = size()
