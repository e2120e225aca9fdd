/*
 * Looks up the two diff coder beans by name and converts between strings and UTF-8 bytes for them.
 */
@file:JvmName("VcDiffCoderKt")

package jetbrains.youtrack.event.persistent

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Fetched from the service locator on every read, not cached.
 */
val palmDiffCoder: DiffCoder
    get() = ServiceLocator.getBean("palmDiffCoder") as DiffCoder

val vcDiffCoder: DiffCoder
    get() = ServiceLocator.getBean("vcDiffCoder") as DiffCoder

internal fun String.toInputStream(): ByteArrayInputStream {
    val bytes = toByteArray(Charsets.UTF_8)
    return ByteArrayInputStream(bytes)
}

internal fun toString(stream: ByteArrayOutputStream): String {
    try {
        return stream.toString(StandardCharsets.UTF_8.name())
    } catch (e: UnsupportedEncodingException) {
        // Falls back to the platform default charset if UTF-8 is reported unsupported.
        return stream.toString()
    }
}
