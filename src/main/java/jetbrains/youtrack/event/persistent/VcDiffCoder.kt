/*
 * Encodes and decodes text diffs with VcDiff, reusing one instance per thread. A thread-local
 * holder keeps that instance behind a weak reference and makes a new one once the old one has been
 * collected. Each call locks the holder, which is the same lock the instance's finalizer takes
 * before closing it.
 */
package jetbrains.youtrack.event.persistent

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference

import jetbrains.youtrack.event.compress.VcDiff

import org.springframework.stereotype.Service

/**
 * Diff coder backed by a per-thread, weakly cached [VcDiff] instance.
 */
@Service("vcDiffCoder")
class VcDiffCoder : DiffCoder {
    companion object {
        /**
         * Each thread gets its own holder, created the first time that thread uses it.
         */
        private val VC_DIFFS = object : ThreadLocal<VcDiffCoder.VcDiffReference>() {
            override fun initialValue(): VcDiffCoder.VcDiffReference {
                return VcDiffCoder.VcDiffReference()
            }
        }
    }

    private val vcDiffReference: VcDiffReference
        get() = VC_DIFFS.get()

    override val name: String = "vcDiff"

    override fun decode(newValue: String, input: InputStream): String {
        val newValueStream = newValue.toInputStream()
        val outputOldValue = ByteArrayOutputStream()
        val vcDiffRef = vcDiffReference
        // The local vcDiffRef pins this thread's holder, and the instance returned by get stays
        // reachable until decode returns.
        synchronized(vcDiffRef) { vcDiffRef.get().decode(newValueStream, input, outputOldValue) }
        return toString(outputOldValue)
    }

    override fun encode(oldValue: String, newValue: String, output: OutputStream): Boolean {
        val oldValueStream = oldValue.toInputStream()
        val newValueStream = newValue.toInputStream()
        val vcDiffRef = vcDiffReference
        return synchronized(vcDiffRef) { return vcDiffRef.get().encode(oldValueStream, newValueStream, output) }
    }

    /**
     * Keeps its holder only so that it can lock on it when finalized.
     */
    private class CloseableVcDiff(private val ref: VcDiffReference) : VcDiff() {

        // releases native resources once the cached instance is collected
        protected fun finalize() {
            synchronized(ref) {
                close()
            }
        }
    }

    private class VcDiffReference {
        private var ref = WeakReference<VcDiffCoder.CloseableVcDiff>(null)

        /**
         * Returns the cached instance, or makes and caches a new one when none has been made yet
         * or the cached one was collected.
         */
        fun get(): VcDiff {
            var result = this.ref.get()
            if (result == null) {
                result = VcDiffCoder.CloseableVcDiff(this)
                ref = WeakReference(result)
            }

            return result!!
        }
    }
}
