// Stand-in for the host's level of detail when a field value is rendered as text.
package jetbrains.youtrack.api.customfields

enum class DetalizationLevel { FULL }
