package jetbrains.youtrack.event.compress.palm

/**
 * Encoder and decoder must use the same batchSize, or their batches fall out of step.
 */
data class PalmDiffConfig(
        var targetPercentage: Int = 50, // 50% by default
        var trialSize: Int = 1000, // 1000 bytes by default
        var batchSize: Int = 50 // 50 bytes by default
)
