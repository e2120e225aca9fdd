// Stand-in for the host database's query engine of one store.
package jetbrains.exodus.query

import jetbrains.exodus.database.TransientEntityStore

class QueryEngine(val store: TransientEntityStore)
