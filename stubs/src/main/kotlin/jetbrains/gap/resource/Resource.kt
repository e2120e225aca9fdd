// Stand-in for the host REST framework's resource marker: a JAX-RS resource whose GET gives one T.
package jetbrains.gap.resource

interface Resource<T>
