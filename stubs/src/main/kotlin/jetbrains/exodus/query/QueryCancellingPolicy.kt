// Stand-in for the host database's policy that cancels long queries.
package jetbrains.exodus.query

interface QueryCancellingPolicy
