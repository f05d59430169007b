package com.qualemex.relayapp.ui.neders

import android.content.Context
import java.io.File
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Neders Reference — the NEDER / DIN / SOP decision archive. It is one JSON
 * file (neders.json) that is downloaded in-app, kept in app-private storage
 * and searched on-device.
 */
object Neders {

    const val URL_DATA = "https://toolbox.example/nd-7f3a91c25e/neders.json"

    const val FEATURE = "neders"

    /** The four decision types, in search sort order. */
    val TYPES = listOf("SOP", "DIN", "NEDER", "Defect")

    val TYPE_LABEL = mapOf(
        "SOP" to "Suspension of Operational Practice",
        "DIN" to "Dangerous Incident Notification",
        "NEDER" to "NEDeRS notification",
        "Defect" to "Defect report",
    )

    /** App-private storage location of the archive. */
    fun file(context: Context) = File(File(context.filesDir, FEATURE), "neders.json")

    fun isInstalled(context: Context) = file(context).exists()

    // --- the archive, parsed ---------------------------------------------

    /** One decision. [o] is the raw record; the fields every list and the
     *  detail view use are read through small accessors. */
    data class Rec(val i: Int, val o: JSONObject) {
        val type: String get() = o.optString("t")
        val ref: String get() = o.optString("ref")
        fun s(k: String): String = o.optString(k)
        /** True for SOP records and records carrying an "or" field. */
        val restricted: Boolean get() = type == "SOP" || o.has("or")
        /** Search-haystack is built once, lazily, per record, from the field values only (not
         *  the key names, and without the JSON text's escapes). */
        val hay: String by lazy { o.keys().asSequence().joinToString("\n") { o.optString(it) }.lowercase() }
        /** A short title for the list: the first sentence of the event
         *  (or the defect, when the record carries no event text). */
        val title: String get() {
            val ev = s("ev").ifEmpty { s("df") }
            return firstSentence(ev)
        }
    }

    data class Type(
        val category: String,
        val model: String,
        /** Record indices into [Archive.recs]. */
        val recs: List<Int>,
    ) {
        val label: String get() = model
    }

    data class Maker(val name: String, val types: List<Type>) {
        val count: Int get() = types.sumOf { it.recs.size }
    }

    class Archive(
        val built: String,
        val source: String,
        val makers: List<Maker>,
        val recs: List<Rec>,
        /** key -> the strings listed under it in "seeAlso" */
        val seeAlso: Map<String, List<String>>,
    ) {
        /**
         * Every id must be a valid index into recs, otherwise this throws.
         */
        fun counts(ids: List<Int>): Map<String, Int> =
            ids.groupingBy { recs[it].type }.eachCount()

        fun restrictedCount(ids: List<Int>): Int = ids.count { recs[it].restricted }
    }

    @Volatile
    private var cache: Archive? = null

    /** Null when not installed or unreadable. Cached after first parse. */
    suspend fun load(context: Context): Archive? = withContext(Dispatchers.IO) {
        // Only a successful parse is cached, so after a failure the next call reads the file
        // again.
        cache?.let { return@withContext it }
        try {
            parse(file(context).readText()).also { cache = it }
        } catch (_: Exception) {
            null
        }
    }

    fun parse(text: String): Archive {
        val o = JSONObject(text)
        val ra = o.getJSONArray("recs")
        // Rec.i is the position in "recs", which is what Type.recs and the id lists in counts
        // refer to.
        val recs = (0 until ra.length()).map { Rec(it, ra.getJSONObject(it)) }

        val makers = o.getJSONArray("makers").objs().map { m ->
            Maker(
                m.optString("n"),
                m.getJSONArray("types").objs().map { t ->
                    val r = t.getJSONArray("r")
                    Type(
                        t.optString("c"),
                        t.optString("m"),
                        (0 until r.length()).map { r.getInt(it) },
                    )
                },
            )
        }

        val see = buildMap {
            // "seeAlso" is optional; without it the map is empty.
            val so = o.optJSONObject("seeAlso") ?: JSONObject()
            for (k in so.keys()) {
                val a = so.getJSONArray(k)
                put(k, (0 until a.length()).map { a.getString(it) })
            }
        }

        return Archive(o.optString("built"), o.optString("source"), makers, recs, see)
    }

    // --- download + install ------------------------------------------------

    /**
     * Fetch neders.json into a temporary file, parse it, then move it into
     * place and cache it.
     */
    suspend fun download(
        context: Context,
        onProgress: (read: Long, total: Long) -> Unit,
    ): Result<Archive> = withContext(Dispatchers.IO) {
        try {
            val target = file(context)
            target.parentFile?.mkdirs()
            val part = File(target.parentFile, "neders.json.tmp")
            val conn = URL(URL_DATA).openConnection() as HttpsURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 60_000
            conn.requestMethod = "GET"
            try {
                check(conn.responseCode == 200) { "HTTP ${conn.responseCode}" }
                // -1 when the server sends no length, so onProgress must accept a total of -1.
                val total = conn.contentLengthLong
                var read = 0L
                conn.inputStream.use { input ->
                    part.outputStream().use { out ->
                        val buf = ByteArray(64 * 1024)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            read += n
                            // Called on the IO dispatcher once per chunk of up to 64 KiB, not on
                            // the main thread.
                            onProgress(read, total)
                        }
                    }
                }
            } finally {
                conn.disconnect()
            }
            // Parsing happens before the installed file is touched, so a truncated or malformed
            // download fails here and leaves the old archive in place.
            val parsed = parse(part.readText())
            // renameTo is not guaranteed to replace an existing file, so the old archive is
            // removed first.
            target.delete()
            check(part.renameTo(target)) { "could not move archive into place" }
            cache = parsed
            Result.success(parsed)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun delete(context: Context) {
        file(context).parentFile?.deleteRecursively()
        // Cleared so that load does not return an archive whose file is gone.
        cache = null
    }

    // --- search -----------------------------------------------------------

    /** Case-insensitive AND across whitespace-delimited terms. Results sort
     *  by type in [TYPES] order, then by the "i" field (dashes removed),
     *  highest first. */
    fun search(a: Archive, q: String, limit: Int = 150): List<Rec> {
        val terms = q.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        // A blank query returns nothing rather than every record.
        if (terms.isEmpty()) return emptyList()
        return a.recs.filter { r -> terms.all { t -> t in r.hay } }
            .sortedWith(
                compareBy<Rec> { TYPES.indexOf(it.type).let { x -> if (x < 0) 9 else x } }
                    .thenByDescending { it.s("i").replace("-", "").toIntOrNull() ?: 0 }
            )
            .take(limit)
    }

    // --- helpers ----------------------------------------------------------

    /** The maker name and type key of the first type listing the record. */
    fun locate(a: Archive, rec: Int): Pair<String, String>? {
        // Linear scan over every type. A record listed under several types reports only the first.
        for (m in a.makers) for (t in m.types) if (rec in t.recs) return m.name to typeKey(t)
        return null
    }

    fun typeKey(t: Type) = "${t.category}|${t.model}"

    /** First sentence of [s], for use as a list title. */
    private fun firstSentence(s: String): String {
        val t = s.trim()
        if (t.length <= 140) return t
        // Scan for '.' or newline from index 40 on. If none falls in 40..160 (indexOfAny gives -1
        // when absent), cut at 140 instead. Example: 300 chars with the first '.' at 75 give 76
        // chars plus "…".
        val cut = t.indexOfAny(charArrayOf('.', '\n'), 40)
        val end = if (cut in 40..160) cut + 1 else 140
        return t.take(end).trimEnd() + if (end < t.length) "…" else ""
    }

    private fun JSONArray.objs(): List<JSONObject> =
        (0 until length()).map { getJSONObject(it) }
}
