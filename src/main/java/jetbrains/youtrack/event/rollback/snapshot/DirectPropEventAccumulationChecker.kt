package jetbrains.youtrack.event.rollback.snapshot

import jetbrains.youtrack.event.persistent.XdAbstractEvent

internal class DirectPropEventAccumulationChecker {

    private val propertyAccumulators = HashMap<String, PropertyAccumulator>()

    // Returns true if the event's old value continues the value accumulated so far for the same property;
    // delta-encoded events disable the accumulation
    fun breaksAccumulation(event: XdAbstractEvent): Boolean {
        val categoryKey = event.target.toIdString() + DELIMITER + event.memberName
        val valueAccumulator = propertyAccumulators.getOrPut(categoryKey) { PropertyAccumulator() }
        // Delta-encoded events never break accumulation, but they stop comparison until the next
        // full event enables it again.
        return if (event.isDeltaEncoded) {
            valueAccumulator.disable()
            false
        } else {
            val actual = event.getOldPropertyValue(null) as Comparable<Any>?
            val expected = valueAccumulator.value
            // A disabled accumulator never matches. An enabled one holding null matches a null old value.
            // Otherwise values compare by compareTo, and a null old value never matches.
            val duplicated = when {
                valueAccumulator.isDisabled -> false
                expected != null -> actual != null && expected.compareTo(actual) == 0
                else -> actual == null
            }
            if (!duplicated) {
                valueAccumulator.enableWithValue(actual)
            }
            duplicated
        }
    }

    fun clear() {
        propertyAccumulators.clear()
    }

    private inner class PropertyAccumulator {
        /**
         * Starts disabled, so the first event for a key never breaks and only records its old
         * value.
         */
        var isDisabled = true
        var value: Comparable<Any>? = null

        fun enableWithValue(value: Comparable<Any>?) {
            isDisabled = false
            this.value = value
        }

        fun disable() {
          isDisabled = true
        }
    }

    private companion object {
        const val DELIMITER = ":"
    }

}
