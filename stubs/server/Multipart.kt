// Part of the store server stand-in: a small multipart/form-data parser for the requests the app sends.
package com.selsaza.bluebox.server

/** One form part: its [name], the [filename] when it is a file, and its bytes. */
class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

object Multipart {
    private val BOUNDARY = Regex("boundary=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE)

    /** The parts of [body], whose boundary is given in [contentType]; none when it is not multipart. */
    fun parse(contentType: String?, body: ByteArray): List<Part> {
        val boundary = contentType?.let { BOUNDARY.find(it) }?.groupValues?.get(1) ?: return emptyList()
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the string handling.
        val raw = String(body, Charsets.ISO_8859_1)
        val parts = ArrayList<Part>()
        for (section in raw.split("--$boundary").drop(1)) {
            if (section.startsWith("--")) break
            val headerEnd = section.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = String(section.substring(0, headerEnd).toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8).lines()
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition:", true) } ?: continue
            val name = attribute(disposition, "name") ?: continue
            val type = headers.firstOrNull { it.startsWith("Content-Type:", true) }?.substringAfter(':')?.trim()
            val content = section.substring(headerEnd + 4).removeSuffix("\r\n")
            parts.add(Part(name, attribute(disposition, "filename"), type, content.toByteArray(Charsets.ISO_8859_1)))
        }
        return parts
    }

    private fun attribute(disposition: String, key: String): String? =
        Regex("(?:^|[;\\s])$key=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
}
