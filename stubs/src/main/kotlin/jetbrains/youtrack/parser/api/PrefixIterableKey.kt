// Stand-in for the host's query parser keys: a word a field can be typed as in a query.
package jetbrains.youtrack.parser.api

interface PrefixIterableKey<T>
