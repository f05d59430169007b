/*
 * Keeps an offline copy of relay wiring packs and answers the relay wiring screen's queries from
 * it. download fetches a catalogue over HTTPS and writes it under the app's files directory, then
 * writes each pack record, then every figure those records name. loadIndex and loadPack read the
 * files back; Pack turns one record's JSON into typed lists once, when it is constructed. The pure
 * functions work on a loaded Pack: decode splits a model code by field positions and resolveOption
 * maps its I/O segment to a documented option, while the filter and search functions narrow
 * terminals, DDB rows, notes and hardware for the tabs. Figures can only be listed after the pack
 * records are on disk, because the figure list is read back from the saved pack.json files.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.Context
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Relay Wiring Library. Packs are downloaded from [BASE_URL] and then read offline.
 *
 * Layout:
 *   filesDir/relaylib/index.json           catalogue of packs
 *   filesDir/relaylib/<packId>/pack.json   the full pack record
 *   filesDir/relaylib/<packId>/<file>      figures, by their pack.json file name
 */
object RelayLibrary {

    /**
     * Every download URL is built by appending a relative path to this with plain string
     * concatenation, so the trailing slash is needed.
     */
    const val BASE_URL = "https://library.example/relaylib/"
    const val FEATURE = "relaywiring"

    // JSON array to its object entries; non-object entries are skipped, null gives an empty list.
    private fun toList(array: JSONArray?): List<JSONObject> {
        if (array == null) return emptyList()
        return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
    }

    /**
     * Every file the library reads or writes lives under this directory; it is not created here,
     * and download calls mkdirs before writing.
     */
    fun dir(context: Context): File = File(context.filesDir, "relaylib")

    // Returns [child] when its canonical path lies within [base]; fails otherwise.
    private fun within(base: File, child: File): File {
        // Canonical paths resolve ".." and symlinks, so a pack id or file name such as "../x"
        // taken from downloaded JSON resolves outside base.
        val b = base.canonicalFile
        val c = child.canonicalFile
        // The added separator stops a sibling directory from passing as a prefix. For example,
        // with base /f/relaylib, the child /f/relaylib-old/a fails because it does not start with
        // "/f/relaylib/". A failing require throws IllegalArgumentException.
        require(c == b || c.path.startsWith(b.path + File.separator)) { "Path outside ${b.path}: ${child.path}" }
        return child
    }

    /** True once any library has been downloaded. */
    fun isInstalled(context: Context): Boolean = File(dir(context), "index.json").exists()

    /** A figure file inside the pack's directory. */
    fun figureFile(context: Context, packId: String, file: String): File =
        File(File(dir(context), packId), file)

    // ---- data ----------------------------------------------------------

    data class PackMeta(
        val id: String, val title: String, val family: String, val brand: String,
        val summary: String, val modelRegex: String, val modelFormat: String,
        val ioCount: Int, val pinCount: Int, val figureCount: Int, val ddbCount: Int,
    )

    /**
     * slot repeats the enclosing Block's slot, so a flattened pin list still shows where each pin
     * sits.
     */
    data class Terminal(val pin: String, val signal: String, val group: String, val notes: String, val slot: String)
    data class Block(val slot: String, val board: String, val connector: String, val terminals: List<Terminal>)
    /**
     * inputs and outputs are null when the JSON key is missing or null. codes holds alternative
     * order codes that resolveOption accepts. Options flagged undocumented are never returned by
     * resolveOption or ioOf.
     */
    data class IoOption(
        val option: String, val title: String, val case: String,
        val inputs: Int?, val outputs: Int?,
        val drawing: String, val pages: String, val figure: String, val notes: String,
        val undocumented: Boolean, val blocks: List<Block>,
        val codes: List<String> = emptyList(),
    )

    /**
     * The file name is both the local file name and, once a ".pdf" suffix is stripped, the id sent
     * to the figure endpoint.
     */
    data class Figure(val id: String, val file: String, val caption: String, val source: String)
    data class Note(val topic: String, val text: String, val source: String)

    /**
     * pos is a position hint that posRange parses. A null options map means any value is accepted.
     * ioOption marks the field whose value selects the I/O option.
     */
    data class Field(
        val pos: String, val name: String,
        val options: Map<String, String>?, val notes: String, val ioOption: Boolean,
    )

    /**
     * meaning is null when the value is empty or is not a key of the field's options.
     */
    data class DecodeRow(val field: Field, val value: String, val meaning: String?, val ok: Boolean)
    /**
     * valid comes from the pack's model regex; when the pack has no regex, it means the normalised
     * model is longer than four characters.
     */
    data class Decoded(val rows: List<DecodeRow>, val io: String?, val valid: Boolean)

    /**
     * models lists model column numbers that filterDdb compares with Pack.ddbModelColumn. Rows
     * with p542 set are kept whatever their models.
     */
    data class DdbRow(
        val n: Int, val desc: String, val label: String, val source: String,
        val models: List<Int>, val p542: Boolean, val page: String,
    )

    // Packs listed in the installed index.json.
    fun loadIndex(context: Context): List<PackMeta> {
        val f = File(dir(context), "index.json")
        // Returns an empty list when nothing is installed. A malformed index is not caught here,
        // so parseIndex's JSONException reaches the caller.
        if (!f.exists()) return emptyList()
        return parseIndex(f.readText())
    }

    /** The "built" stamp inside the downloaded index.json, or "" if it cannot be read. */
    fun indexBuilt(context: Context): String =
        try { JSONObject(File(dir(context), "index.json").readText()).optString("built") } catch (_: Exception) { "" }

    // The installed record of one pack, or null if missing or unreadable.
    fun loadPack(context: Context, id: String): Pack? {
        val f = File(File(dir(context), id), "pack.json")
        if (!f.exists()) return null
        // A missing file and a corrupt one both give null, so callers cannot tell the two apart.
        return try { Pack(id, JSONObject(f.readText())) } catch (_: Exception) { null }
    }

    // ---- download ------------------------------------------------------

    /**
     * Pull the catalogue, every pack record and every figure. JSON files are written to a .tmp file
     * first and then renamed into place.
     * onProgress(doneFigures, totalFigures, label) reports progress.
     */
    suspend fun download(context: Context, onProgress: (Int, Int, String) -> Unit): Result<Int> =
        withContext(Dispatchers.IO) {
        // Any failure becomes Result.failure, including an HTTP status, an IO error or a path
        // rejected by within. Files already written before the failure stay on disk.
        runCatching {
            val root = dir(context); root.mkdirs()

            // 1) catalogue
            onProgress(0, 0, "Fetching catalogue")
            val indexJson = fetchText(BASE_URL + "index.json")
            // The catalogue is saved before any pack is fetched, so a later failure still leaves
            // the new index in place and isInstalled true.
            File(root, "index.json.tmp").also { it.writeText(indexJson) }
                .renameTo(File(root, "index.json"))
            // The pack list comes from the fetched text, not from the file just renamed.
            val packs = parseIndex(indexJson)

            // 2) each pack record
            for (m in packs) {
                // A total of 0 signals that the figure count is not known yet during the catalogue
                // and pack stages.
                onProgress(0, 0, "Fetching ${m.title}")
                val packJson = fetchText(BASE_URL + m.id + "/pack.json")
                // A pack id that escapes the root directory makes within throw, and that aborts
                // the whole download.
                val pDir = within(root, File(root, m.id)); pDir.mkdirs()
                File(pDir, "pack.json.tmp").also { it.writeText(packJson) }
                    .renameTo(File(pDir, "pack.json"))
            }

            // 3) figures named by each pack record
            val jobs = ArrayList<Pair<String, String>>()          // (packId, figure file)
            // Each pack.json is read back from disk rather than reused from step 2, so the figure
            // jobs follow whatever file is now in place.
            packs.forEach { m ->
                Pack(m.id, JSONObject(File(root, m.id + "/pack.json").readText()))
                    .figures.forEach { fig -> jobs.add(m.id to fig.file) }
            }
            // Progress is reported before each fetch. With three jobs the reports are 0/3, 1/3 and
            // 2/3, and no 3/3 report is sent.
            var done = 0
            for ((pid, file) in jobs) {
                // "a.pdf" becomes the key "a"; a name without that suffix is sent unchanged.
                val key = file.removeSuffix(".pdf")
                onProgress(done, jobs.size, "Drawings $done / ${jobs.size}")
                val pDir = within(root, File(root, pid))
                // Figure names are checked against the pack directory, so a name like "../../x" is
                // rejected.
                val dest = within(pDir, File(pDir, file))
                // Form encoding turns a space into "+" and "/" into "%2F", so "fig 1/a" is sent as
                // "fig+1%2Fa".
                val enc = URLEncoder.encode(key, "UTF-8")
                fetchBytes(BASE_URL + pid + "/figure?id=" + enc, dest) // saved under the figure file name the readers use
                done++
            }
            // The success value is the sum of the catalogue's figure_count fields, not jobs.size,
            // so it can differ from the number of files fetched.
            packs.sumOf { it.figureCount }
        }
    }

    private fun open(url: String): HttpsURLConnection {
        // The cast throws ClassCastException when the URL is not https. Timeouts are 10 s to
        // connect and 30 s per read.
        val c = URL(url).openConnection() as HttpsURLConnection
        c.connectTimeout = 10_000; c.readTimeout = 30_000; c.requestMethod = "GET"
        return c
    }

    internal fun fetchText(url: String): String {
        val c = open(url)
        try {
            // Any status other than 200, including other 2xx codes, throws IllegalStateException.
            // The finally block still disconnects.
            if (c.responseCode != 200) error("HTTP ${c.responseCode} for $url")
            // Kotlin's bufferedReader defaults to UTF-8, so the body is decoded as UTF-8 whatever
            // the server declares.
            return c.inputStream.bufferedReader().use { it.readText() }
        } finally { c.disconnect() }
    }

    internal fun fetchBytes(url: String, into: File) {
        val c = open(url)
        try {
            // The destination is only opened after a 200 status, so a failed status leaves an
            // existing file untouched.
            if (c.responseCode != 200) error("HTTP ${c.responseCode} for $url")
            // outputStream truncates the file first. If the copy fails midway, the partly written
            // file stays on disk.
            c.inputStream.use { ins ->
                into.outputStream().use { out -> ins.copyTo(out) }
            }
        } finally { c.disconnect() }
    }

    // ---- pure logic ----------------------------------------------------

    internal fun parseIndex(text: String): List<PackMeta> {
        val root = JSONObject(text)
        // A missing "packs" array gives an empty list. Missing keys read as "" or 0.
        val packs = root.optJSONArray("packs") ?: return emptyList()
        return (0 until packs.length()).map { i ->
            val o = packs.getJSONObject(i)
            PackMeta(
                o.optString("id"), o.optString("title"), o.optString("family"), o.optString("brand"),
                o.optString("summary"),
                o.optString("model_regex"), o.optString("model_format"),
                o.optInt("io_count"), o.optInt("pin_count"), o.optInt("figure_count"), o.optInt("ddb_count"),
            )
        }
    }

    /** "01-06" position hints (1-indexed) to a 0-indexed char range. */
    fun posRange(pos: String): IntRange? {
        val m = Regex("""(\d+)\s*-\s*(\d+)""").find(pos)
        // "01-06" gives 0 until 6, covering indices 0..5. Spaces around the dash are allowed, and
        // the first digit pair found anywhere in the string is used.
        if (m != null) return (m.groupValues[1].toInt() - 1) until m.groupValues[2].toInt()
        val single = pos.trim().toIntOrNull()
        // "7" gives 6..6, and text with no number gives null, so decode skips that field.
        return if (single != null) (single - 1) until single else null
    }

    // Uppercase and strip whitespace from a model string.
    fun normModel(s: String): String = s.uppercase(Locale.ROOT).replace(Regex("\\s+"), "")

    /**
     * Which pack a model code belongs to, by that pack's model regex. Falls back to the pack id as
     * a leading prefix.
     */
    fun detectPack(index: List<PackMeta>, model: String): PackMeta? {
        val n = normModel(model)
        // A model that is blank after normalising matches no pack.
        if (n.isEmpty()) return null
        // Packs are tried in index order and the first match wins.
        for (pm in index) {
            if (pm.modelRegex.isNotEmpty()) {
                // An invalid regex is ignored rather than thrown, so that pack can still match by
                // the id prefix below.
                val rx = runCatching { Regex(pm.modelRegex, RegexOption.IGNORE_CASE) }.getOrNull()
                if (rx != null && rx.containsMatchIn(n)) return pm
            }
            // The prefix check also runs when the pack's regex exists but did not match. For
            // example, id "p14d" with model "p14d 123" normalises to "P14D123", which starts with
            // "P14D".
            if (n.startsWith(pm.id.uppercase(Locale.ROOT))) return pm
        }
        return null
    }

    /** Decode the model code into position labelled segments and the derived I/O option. */
    fun decode(pack: Pack, model: String): Decoded {
        val n = normModel(model)
        val rows = ArrayList<DecodeRow>()
        for (f in pack.fields) {
            val r = posRange(f.pos) ?: continue
            // A model shorter than the field is cut off. For a range of 4..7 and a six-character
            // model the value is substring(4, 6), which is two characters; a range starting past
            // the end gives "".
            val value = if (r.first < n.length) n.substring(r.first, minOf(r.last + 1, n.length)) else ""
            val meaning = f.options?.get(value).takeIf { !value.isEmpty() }
            // For example, the range 4..7 needs four characters, so a two-character value is not
            // ok even when it appears in options.
            val ok = value.length == r.last + 1 - r.first && (f.options == null || meaning != null)
            rows.add(DecodeRow(f, value, meaning, ok))
        }
        // Only the first field flagged ioOption drives the I/O option.
        val ioRow = rows.firstOrNull { it.field.ioOption }
        val regexOk = if (pack.modelRegex.isNotEmpty())
            // An invalid regex counts as not valid instead of throwing.
            runCatching { Regex(pack.modelRegex, RegexOption.IGNORE_CASE).containsMatchIn(n) }.getOrDefault(false)
        else n.length > 4
        // The I/O option is resolved only from a complete, accepted segment; otherwise io is null.
        val io = if (ioRow != null && ioRow.ok) resolveOption(pack, ioRow.value) else null
        return Decoded(rows, io, regexOk)
    }

    /**
     * Resolve an io-defining order-code segment to a documented pack option: match exactly, then by
     * the option's order codes, then by suffix, then by prefix. No match returns the raw code unchanged.
     */
    fun resolveOption(pack: Pack, v: String): String {
        val u = v.uppercase(Locale.ROOT)
        val own = pack.ioOptions.filter { !it.undocumented }
        // The order of the lookups matters. With options "A1" and "B12", "12" matches neither
        // exactly nor by code, but "B12" ends with it, so "B12" is returned. Comparisons ignore
        // case, and the fallback returns v with its original casing.
        return own.firstOrNull { it.option.uppercase(Locale.ROOT) == u }?.option
            ?: own.firstOrNull { ioo -> ioo.codes.any { it.uppercase(Locale.ROOT) == u } }?.option
            ?: own.firstOrNull { it.option.uppercase(Locale.ROOT).endsWith(u) }?.option
            ?: own.firstOrNull { it.option.uppercase(Locale.ROOT).startsWith(u) }?.option
            ?: v
    }

    /**
     * The I/O option to render for a model. A single documented option shows directly when no field
     * selects the option; otherwise it comes from decoding the model.
     */
    fun ioOf(pack: Pack, model: String): String? {
        val own = pack.ioOptions.filter { !it.undocumented }
        // With exactly one documented option and no selecting field, the model is not consulted at
        // all, not even when it is blank.
        if (own.size == 1 && pack.fields.none { it.ioOption }) return own[0].option
        val t = model.trim()
        // A blank model yields no option; decode would find no segment anyway.
        if (t.isEmpty()) return null
        return decode(pack, t).io
    }

    /** DDB# resolver: "6" or "DDB#6" to 6. */
    fun ddbNum(q: String): Int? =
        Regex("""^(?:ddb)?\s*#?\s*(\d{1,4})$""", RegexOption.IGNORE_CASE).find(q.trim())?.groupValues?.get(1)?.toInt()

    /** Filter a pin list by I/O group and a case insensitive free text query. */
    fun filterPins(pins: List<Terminal>, group: String, q: String): List<Terminal> {
        // Group "all" turns off the group filter. A blank query keeps every pin in the group. For
        // example, " a1" becomes "A1" and matches pins starting with it or signals and notes
        // containing it.
        val qq = q.trim().uppercase(Locale.ROOT)
        return pins.filter { t ->
            if (group != "all" && t.group != group) false
            else if (qq.isEmpty()) true
            else t.pin.uppercase(Locale.ROOT).startsWith(qq) ||
                "${t.pin} ${t.signal} ${t.notes}".uppercase(Locale.ROOT).contains(qq)
        }
    }

    /** Filter DDB rows: optionally only this model's rows (P542 rows always kept), then by number or free text. */
    fun filterDdb(pack: Pack, q: String, onlyModel: Boolean): List<DdbRow> {
        // A query that reads as a DDB number, such as "DDB#6", matches only row 6 and ignores the
        // free text.
        val num = ddbNum(q)
        val qq = q.trim().uppercase(Locale.ROOT)
        return pack.ddbRows.filter { r ->
            if (onlyModel && pack.ddbModelColumn != null && !r.p542 && !r.models.contains(pack.ddbModelColumn)) false
            else when {
                num != null -> r.n == num
                qq.isEmpty() -> true
                else -> "${r.desc} ${r.label} ${r.source}".uppercase(Locale.ROOT).contains(qq)
            }
        }
    }

    /**
     * arg carries the value the target tab selects (the I/O option for a terminal, the DDB number
     * for a DDB row) and is empty otherwise.
     */
    data class Hit(val kind: String, val title: String, val detail: String, val tab: Tab, val arg: String = "")

    /**
     * Walks depth first. q must already be upper case, because only the haystack is uppercased.
     */
    private fun walk(q: String, hits: MutableList<Hit>, v: Any?, path: List<String>) {
        if (v == null) return
        when (v) {
            is JSONObject -> for (k in v.keys()) walk(q, hits, v.opt(k), path + k)
            is JSONArray -> for (i in 0 until v.length()) walk(q, hits, v.opt(i), path)
            else -> {
                val hay = "${path.joinToString(" ")} $v".uppercase(Locale.ROOT)
                if (hay.contains(q))
                    // For example, {"psu":{"rated_v":"110"}} searched for "110" gives the title
                    // "psu / rated v" and the detail "110".
                    hits.add(Hit("Hardware", path.joinToString(" / ").replace('_', ' '), v.toString(), Tab.HARDWARE))
            }
        }
    }

    /** Search the whole loaded pack; each result names the tab it belongs to. */
    fun searchPack(pack: Pack, q: String): List<Hit> {
        val qq = q.trim().uppercase(Locale.ROOT)
        if (qq.isEmpty()) return emptyList()
        val hits = ArrayList<Hit>()
        // Hits are gathered in a fixed order: terminals, notes, order codes, hardware, then DDB
        // rows. Because of the cap of 200 at the end, earlier kinds can crowd out later ones.
        pack.ioOptions.forEach { ioo ->
            ioo.blocks.forEach { b ->
                b.terminals.forEach { t ->
                    if ("${t.pin} ${t.signal} ${t.notes}".uppercase(Locale.ROOT).contains(qq))
                        // Every I/O option is searched, not only the one the model selects, and
                        // the hit names the option so the Wiring tab can open it.
                        hits.add(Hit("Terminal", "${t.pin} - ${t.signal}", "Option ${ioo.option}, ${b.slot}",
                            Tab.WIRING, ioo.option))
                }
            }
        }
        pack.notes.forEach { n ->
            if ("${n.topic} ${n.text}".uppercase(Locale.ROOT).contains(qq))
                hits.add(Hit("Note", n.topic, n.text, Tab.NOTES))
        }
        pack.fields.forEach { f ->
            f.options?.forEach { (code, desc) ->
                if ("$code $desc ${f.name}".uppercase(Locale.ROOT).contains(qq))
                    hits.add(Hit("Order code", "pos ${f.pos} = $code", "${f.name}: $desc", Tab.DECODER))
            }
        }
        // The hardware section is searched structurally, so key names can match as well as values.
        walk(qq, hits, pack.hardware, emptyList())
        // At most 50 DDB rows.
        filterDdb(pack, q, false).take(50).forEach { r ->
            hits.add(Hit("DDB", "DDB ${r.n}", r.desc + if (r.label.isNotEmpty()) " - ${r.label}" else "",
                Tab.DDB, r.n.toString()))
        }
        // The DDB stage is capped at 50 before this overall cap of 200 is applied.
        return hits.take(200)
    }

    // ---- static metadata ---------------------------------------------------

    val GROUPS = listOf("ct", "vt", "psu", "opto", "relay", "watchdog", "comms", "field_voltage", "earth", "rtd", "clio", "spare", "other")
    /**
     * Keys match the GROUPS list, and Terminal.group falls back to "other", which has a label.
     */
    val GROUP_LABEL = mapOf(
        "ct" to "CT", "vt" to "VT", "psu" to "Power supply", "opto" to "Opto inputs",
        "relay" to "Output relays", "watchdog" to "Watchdog", "comms" to "Comms",
        "field_voltage" to "Field voltage", "earth" to "Earth", "rtd" to "RTD",
        "clio" to "Current loop", "spare" to "Spare", "other" to "Other",
    )
    /**
     * The values are Long literals, because ARGB values with an FF alpha exceed Int.MAX_VALUE.
     */
    val GROUP_COLOUR = mapOf(
        "ct" to 0xFFFF7A45, "vt" to 0xFFC678DD, "psu" to 0xFFFF4D5E, "opto" to 0xFF3EA6FF,
        "relay" to 0xFF3DDC84, "watchdog" to 0xFFFFB020, "comms" to 0xFF56C7D6,
        "earth" to 0xFF9AA5B1, "field_voltage" to 0xFFE5C07B, "spare" to 0xFF5C6773, "other" to 0xFF8892A0,
        "rtd" to 0xFFD19A66, "clio" to 0xFF98C379,
    )

    /** One pack's worth of structured content. Wraps the JSON so the screen reads typed fields. */
    class Pack(val id: String, val json: JSONObject) {
        val title: String = json.optString("title")
        // Falls back to "manufacturer" when the "brand" key is missing.
        val brand: String = json.optString("brand", json.optString("manufacturer"))
        val summary: String = json.optString("summary")
        // An empty object stands in when "identity" is missing, so the reads below give "" instead
        // of throwing.
        val identity: JSONObject = json.optJSONObject("identity") ?: JSONObject()
        val modelFormat: String = identity.optString("model_format")
        val modelRegex: String = identity.optString("model_regex")
        val labelLocation: String = identity.optString("label_location")

        val fields: List<Field> = toList(identity.optJSONArray("fields")).map { o ->
            val optsObj = o.optJSONObject("options")
            // Maps each code to its description; when the "options" object is absent this stays
            // null, which decode treats as accepting any value.
            val opts = optsObj?.let { oo -> oo.keys().asSequence().associateWith { oo.optString(it) } }
            Field(o.optString("pos"), o.optString("name"), opts, o.optString("notes"), o.optBoolean("io_option"))
        }

        val ioOptions: List<IoOption> = toList(json.optJSONArray("io_options")).map { o ->
            val pages = o.optJSONArray("pages")?.let { a -> (0 until a.length()).joinToString(", ") { a.opt(it).toString() } } ?: ""
            val codes = o.optJSONArray("codes")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList()
            IoOption(
                o.optString("option"), o.optString("title"), o.optString("case"),
                if (o.has("inputs") && !o.isNull("inputs")) o.optInt("inputs") else null,
                if (o.has("outputs") && !o.isNull("outputs")) o.optInt("outputs") else null,
                o.optString("drawing"), pages, o.optString("figure"), o.optString("notes"),
                o.optBoolean("undocumented"),
                toList(o.optJSONArray("blocks")).map { b ->
                    val slot = b.optString("slot")
                    // Every terminal is given its block's slot, and an empty group becomes "other"
                    // so it always has a label and a colour.
                    Block(slot, b.optString("board"), b.optString("connector"),
                        toList(b.optJSONArray("terminals")).map { t ->
                            Terminal(t.optString("pin"), t.optString("signal"),
                                t.optString("group").ifEmpty { "other" }, t.optString("notes"), slot)
                        })
                },
                codes,
            )
        }

        val figures: List<Figure> = toList(json.optJSONArray("figures")).map { o ->
            Figure(o.optString("id"), o.optString("file"), o.optString("caption"), o.optString("source"))
        }
        /** Find a figure by its id or its file name. */
        fun figure(idOrFile: String): Figure? = figures.firstOrNull { it.id == idOrFile || it.file == idOrFile }

        val notes: List<Note> = toList(json.optJSONArray("notes")).map { o ->
            Note(o.optString("topic"), o.optString("text"), o.optString("source"))
        }
        // Missing entries read as "" rather than being dropped.
        val verify: List<String> = json.optJSONArray("verify_on_site")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList()
        val hardware: JSONObject = json.optJSONObject("hardware") ?: JSONObject()
        val sources: JSONArray = json.optJSONArray("sources") ?: JSONArray()

        // A pack without a "ddb" object gets an empty row list, an empty source and a null model
        // column.
        val ddb: JSONObject? = json.optJSONObject("ddb")
        val ddbRows: List<DdbRow> = toList(ddb?.optJSONArray("rows")).map { o ->
            DdbRow(o.optInt("n"), o.optString("desc"), o.optString("label"), o.optString("source"),
                o.optJSONArray("models")?.let { a -> (0 until a.length()).map { a.optInt(it) } } ?: emptyList(),
                o.optBoolean("p542"), o.opt("page")?.toString() ?: "")
        }
        val ddbSource: String = ddb?.optString("source") ?: ""
        // The model column whose value equals this pack's id (ignoring case).
        val ddbModelColumn: Int? = ddb?.optJSONObject("model_columns")?.let { mc ->
            mc.keys().asSequence().firstOrNull { mc.optString(it).equals(id, ignoreCase = true) }?.toIntOrNull()
        }
    }

    /** Tabs of the relay wiring screen. */
    enum class Tab(val label: String) {
        /**
         * searchPack's hits point to WIRING, DECODER, DDB, HARDWARE and NOTES.
         */
        WIRING("Wiring"), DECODER("Decoder"), DDB("DDB"), HARDWARE("Hardware"),
        NOTES("Notes"), FIGURES("Figures"), SEARCH("Search"),
    }
}
