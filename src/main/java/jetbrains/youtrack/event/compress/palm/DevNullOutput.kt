/*
 * OutputStream that discards every byte written to it, keeping nothing.
 */
package jetbrains.youtrack.event.compress.palm

import java.io.OutputStream

class DevNullOutput : OutputStream() {

    override fun write(b: Int) {
        // nop
    }
}
