package com.qualemex.relayapp.ui.relaywiring

import android.content.Context

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Lädt die DDB-Familien der Relay-Bibliothek (siehe [RelayLibrary]) und sucht darin.
 *
 *  - Index: `ddb_families` in `index.json` im Bibliotheksverzeichnis listet die Familien.
 *  - Datei: je Familie eine JSON-Datei ([FamilyMeta.file]) mit ihren Software-Versionen (`sets`).
 *
 * Feldformat (kompakt): `sets[].rows` ist eine Liste von Tupeln
 * `[ddbNum, name, desc, source, modelMask, alt]`:
 *  - `n`       DDB-Nummer
 *  - `name`    Name der Zeile
 *  - `desc`    Beschreibungstext
 *  - `source`  Quelle der Zeile; leer = unklassifiziert
 *  - `mask`    Bit i = Zeile in Model i von `models[]` enthalten; fehlt oder negativ = gilt für alle
 *  - `alt`     optionale Variante; fehlt = ""
 */
object DdbLibrary {
    /** Eine Referenz einer Software-Version aus dem Index. */
    data class SetMeta(
        val id: String,
        val label: String,
        /** Software-Referenzcodes, die diese Karte steuert. */
        val sw: List<String>,
        /** Hardware-Angabe; "" wenn nicht angegeben. */
        val hw: String,
        /** True = vollständige Karte. */
        val complete: Boolean,
    )

    /** Eine DDB-Familien-Referenz samt zugehöriger Wiring-Packs. */
    data class FamilyMeta(
        val id: String,
        val title: String,
        val models: List<String>,
        /** Regex, mit dem [detect] eine Modellnummer dieser Familie zuordnet. */
        val modelRegex: String,
        /** Anzahl Zeichen, die [modelKey] als Modellschlüssel nimmt (Standard 4). */
        val modelLen: Int,
        val packs: List<String>,
        val file: String,
        val sets: List<SetMeta>,
    )

    /** Eine Zeile einer DDB-Karte. [mask] null = gilt für alle Models. */
    data class Entry(
        val n: Int,
        val name: String,
        val desc: String,
        /** Quelle der Zeile; "" = unklassifiziert. */
        val source: String,
        /** Bit i = diese Zeile gilt bei Model i (Index in [DdbSet.models]); null = alle. */
        val mask: Int?,
        val alt: String,
    )

    /** Eine Software-Version = eine DDB-Karte (Modellzeilen + Verwendungstext). */
    class DdbSet(
        val id: String,
        val label: String,
        val sw: List<String>,
        val hw: String,
        val board: String,
        val ref: String,
        val doc: String,
        val kind: String,
        val complete: Boolean,
        val models: List<String>,
        val rows: List<Entry>,
    ) {
        /**
         * groupBy keeps the file order inside each number, and atFor's stable sort relies on that
         * order.
         */
        private val byN: Map<Int, List<Entry>> = rows.groupBy { it.n }

        val title: String get() = "Software $label" + if (board.isNotEmpty()) " · $board" else ""

        /** Alle Zeilen mit DDB-Nummer [n]. */
        fun at(n: Int): List<Entry> = byN[n] ?: emptyList()

        /**
         * Gilt diese Zeile für Model [model]?
         * `true` = enthalten · `false` = nicht enthalten · `null` = kein Model angegeben, Eintrag ohne
         * Maske, Set ohne Modellliste oder Model nicht in der Liste.
         */
        fun inModel(e: Entry, model: String?): Boolean? {
            // Only a definite `false` moves a row back in atFor. A null result leaves the row in
            // front, just like `true`.
            if (model.isNullOrEmpty() || e.mask == null || models.isEmpty()) return null
            val i = models.indexOf(model)
            if (i < 0) return null
            // The mask bit is tested at the model's index. Example: mask 5 (binary 101) with
            // models [X, Y, Z] gives true for X and Z and false for Y.
            return ((e.mask shr i) and 1) == 1
        }

        /** Welche Modelle diese Zeile enthält (aus der Bitmaske; [models]-Reihenfolge). */
        fun modelsOf(e: Entry): List<String> {
            // A row without a mask applies to all models.
            val mk = e.mask ?: return models
            return models.withIndex().filter { (mk shr it.index) and 1 == 1 }.map { it.value }
        }

        /**
         * Zeilen zu Nummer [n]; Einträge, die nicht zu Model [model] gehören, stabil ans Ende
         * sortiert — runtergestuft, nicht entfernt.
         */
        fun atFor(n: Int, model: String?): List<Entry> =
            at(n).sortedBy { inModel(it, model) == false }
    }

    /** Eine geladene DDB-Familie. */
    class Family(val meta: FamilyMeta, val note: String, val sets: List<DdbSet>)

    /** Ergebnis einer Software-Code-Suche. */
    data class Match(val sets: List<DdbSet>, val exact: Boolean)

    /** Erkannter Software-/Referenz-Code mit der Markierung, aus der er kam. */
    data class Code(val code: String, val from: String)

    /** Parst das `ddb_families`-Array aus index.json in Familien-Metadaten. Pur (kein I/O). */
    fun parseFamilies(indexJson: JSONObject): List<FamilyMeta> = obs(indexJson.optJSONArray("ddb_families"))
        .map { f ->
            FamilyMeta(
                id = f.optString("id"),
                title = f.optString("title"),
                models = strs(f.optJSONArray("models")),
                modelRegex = f.optString("model_regex"),
                modelLen = f.optInt("model_len", 4),
                packs = strs(f.optJSONArray("packs")),
                file = f.optString("file"),
                sets = obs(f.optJSONArray("sets")).map { s ->
                    SetMeta(
                        id = s.optString("id"),
                        label = s.optString("label"),
                        sw = strs(s.optJSONArray("sw")),
                        hw = s.optString("hw"),
                        complete = s.optBoolean("complete"),
                    )
                },
            )
        }

    /** Liest `ddb_families` aus der lokalen index.json (leer bei Fehler). */
    fun families(context: Context): List<FamilyMeta> = try {
        // Any failure, including a missing file or malformed JSON, yields an empty list.
        parseFamilies(JSONObject(File(RelayLibrary.dir(context), "index.json").readText()))
    } catch (e: Exception) {
        // Lokale Datei defekt oder fehlt.
        emptyList()
    }

    /** Erste Familie, deren Packs [packId] enthalten, sonst null. */
    fun forPack(context: Context, packId: String): FamilyMeta? = families(context).firstOrNull { packId in it.packs }

    /** Erste Familie, deren Regex auf die normalisierte Modellnummer passt, sonst null. */
    fun detect(families: List<FamilyMeta>, model: String): FamilyMeta? {
        val m = RelayLibrary.normModel(model)
        // Models shorter than 4 characters after normalization never reach any regex.
        if (m.length < 4) return null
        // An invalid pattern counts as no match instead of throwing. The pattern is compiled again
        // on every call.
        return families.firstOrNull { f ->
            f.modelRegex.isNotEmpty() &&
                runCatching { Regex(f.modelRegex, RegexOption.IGNORE_CASE).containsMatchIn(m) }
                    .getOrDefault(false)
        }
    }

    // Zwischenspeicher der geladenen Familien, nach Familien-ID.
    private val cache = HashMap<String, Family>()

    /** Geladene Familie (aus dem Zwischenspeicher oder frisch gelesen), sonst null. */
    fun load(context: Context, meta: FamilyMeta): Family? = synchronized(cache) {
        // Parsing happens while the lock is held, so concurrent callers for any family wait. The
        // cache key is meta.id alone, so a later meta with the same id but a different file still
        // gets the cached family.
        cache[meta.id] ?: try {
            val o = JSONObject(File(RelayLibrary.dir(context), meta.file).readText())
            val f = Family(
                meta,
                o.optString("note"),
                obs(o.optJSONArray("sets")).map { s ->
                    val rs = s.optJSONArray("rows") ?: JSONArray()
                    DdbSet(
                        s.optString("id"), s.optString("label"),
                        strs(s.optJSONArray("sw")),
                        s.optString("hw"), s.optString("board"), s.optString("ref"), s.optString("doc"),
                        s.optString("kind"), s.optBoolean("complete"),
                        strs(s.optJSONArray("models")),
                        (0 until rs.length()).map { i ->
                            val a = rs.getJSONArray(i)
                            // 5./6. mögliche Elemente sind optional; defensiv patchen statt zu crashen.
                            val mk = if (a.length() > 4) a.optInt(4, -1) else -1
                            // A missing element, a non-numeric value or a negative mask all become
                            // null, which means the row applies to every model.
                            Entry(a.optInt(0), a.optString(1), a.optString(2), a.optString(3),
                                if (mk >= 0) mk else null,
                                if (a.length() > 5) a.optString(5) else "")
                        },
                    )
                },
            )
            // Only a family that parsed fully is stored. On an exception the cache gets no entry.
            cache[meta.id] = f
            f
        } catch (e: Exception) {
            // Fehlt die Datei oder ist sie (noch) defekt, degradieren wir auf null statt zu crashen;
            // der Zwischenspeicher bleibt ungesetzt, sodass ein späterer Aufruf erneut lädt.
            null
        }
    }

    /** Verwirft die zwischengespeicherten Familien, sodass der nächste Aufruf erneut liest. */
    fun clearCache() = synchronized(cache) { cache.clear() }

    // ---------------- Resolver · Markierung → Software → DDB-Karte --------------------

    /**
     * Erkennt den Software-/Referenz-Code aus einer Markierung: den Code am Ende eines
     * `Software Ref.`-Etiketts, das 2-Zeichen-Fach einer vollen Teilenummer oder einen reinen
     * 2-Zeichen-Code. Sonst null.
     */
    fun softwareCode(input: String): Code? {
        val s = input.trim().uppercase()
        // Spaces are removed before matching, so spaced-out labels match the same as compact ones.
        val t = s.replace(" ", "")
        if (t.isEmpty()) return null
        // 1) Code am Ende eines Software-Ref.-Etiketts ("… AY_E"): 2 alphanum _ 1 Buchstabe.
        // Zusätzlich nötig: das "__" des Etiketts ODER eine Eingabe mit mindestens 10 Zeichen.
        Regex("([0-9A-Z]{2})_([A-Z])$").find(t)?.let { m ->
            if (t.contains("__") || t.length >= 10) return Code(m.groupValues[1], "Software Ref.")
        }
        // 2) Aus einer vollen Teilenummer (P + 2 Ziffern + …, mindestens 13 Zeichen):
        //    das 2-Zeichen-Fach an Position 11-12 (0-basiert).
        if (Regex("^P\\d{2}[0-9A-Z][0-9A-Z-]{9,}$").matches(t) && t.length >= 13) {
            // The regex demands at least 13 characters (P, two digits, one more character, then 9
            // or more), so index 11 to 12 always exists. This takes the 12th and 13th characters.
            return Code(t.substring(11, 13), "model number")
        }
        // 3) Eingabe ist schon ein reiner 2-Zeichen-Code.
        if (Regex("^[0-9A-Z]{2}$").matches(t)) return Code(t, "software code")
        return null
    }

    /** "P0271…" → die ersten [FamilyMeta.modelLen] Zeichen der normalisierten Modellnummer, sonst null. */
    fun modelKey(f: FamilyMeta, input: String): String? {
        val m = RelayLibrary.normModel(input)
        if (!Regex("^P\\d{2}[0-9A-Z]").containsMatchIn(m)) return null
        // Example: with modelLen 4, any input that passes the prefix check yields its first 4
        // normalized characters. An input with fewer characters than modelLen gives null.
        val k = m.take(f.modelLen)
        return if (k.length == f.modelLen) k else null
    }

    /** Sucht in EINER Familie nach einem Code: exakt (vollständige Sets zuerst), dann nach Stamm. */
    fun match(f: Family, code: String?): Match? {
        // This guard also keeps stem(code) from calling first() on an empty string.
        if (code.isNullOrEmpty()) return null
        // Steuert ein Code mehrere Sets, stehen die vollständigen vorne.
        f.sets.filter { code in it.sw }.sortedBy { !it.complete }
            .takeIf { it.isNotEmpty() }?.let { return Match(it, true) }
        // Stamm: "#" für Ziffern, sonst der erste Buchstabe.
        fun stem(c: String) = if (c.first().isDigit()) "#" else c.first().toString()
        // This pairs every code with its set, so a set that carries several matching codes can be
        // picked through any of them.
        val sw = f.sets.flatMap { s -> s.sw.map { it to s } }.filter { stem(it.first) == stem(code) }
        if (sw.isEmpty()) return null
        // Nächstkleinerer Code mit gleichem Stamm, sonst der kleinste.
        val prev = sw.filter { it.first < code }.maxByOrNull { it.first } ?: sw.minByOrNull { it.first }!!
        return Match(listOf(prev.second), false)
    }

    // ---------------- line-level lookup + strukturierte Suche ----------------

    /** DDB-Zeilennummer aus einer Eingabe; null wenn kein Nummernzugriff. */
    fun ddbNum(q: String): Int? = RelayLibrary.ddbNum(q)

    /** Textsuche (Name/Beschreibung/Quelle/Text) dieses Sets. Numerischer Zugriff ist [DdbSet.at]. */
    fun filter(set: DdbSet, q: String): List<Entry> {
        val n = ddbNum(q)
        // A numeric query skips the text search completely, even when the text would also match.
        if (n != null) return set.at(n)
        val t = q.trim().uppercase()
        // A blank query returns every row unchanged.
        if (t.isEmpty()) return set.rows
        return set.rows.filter {
            "${it.name} ${it.desc} ${it.source} ${it.alt}".uppercase().contains(t)
        }
    }

    /** Besetzung von Zeile [n] quer über alle Sets einer Familie, je Set nach [DdbSet.atFor] sortiert. */
    fun across(f: Family, n: Int, model: String?): List<Pair<DdbSet, List<Entry>>> =
        f.sets.map { s -> s to s.atFor(n, model) }

    /**
     * Wo taucht Komponente [q] (exakter Name, sonst Teilnamen) in dieser Familie auf? Bis zu sechs
     * Zeilen je Software-Version.
     */
    fun whereIs(f: Family, q: String): List<Pair<DdbSet, List<Entry>>> {
        val t = q.trim().uppercase()
        // Queries of a single character return nothing.
        if (t.length < 2) return emptyList()
        return f.sets.map { s ->
            var hits = s.rows.filter { it.name.uppercase() == t }
            // The substring search runs only when no name matches exactly.
            if (hits.isEmpty()) hits = s.rows.filter { it.name.uppercase().contains(t) }
            // Every set stays in the result, even with an empty hit list.
            s to hits.take(6)
        }
    }

    /**
     * Elements that are not JSON objects are dropped.
     */
    private fun obs(a: JSONArray?): List<JSONObject> = if (a == null) emptyList()
        else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    private fun strs(a: JSONArray?): List<String> = if (a == null) emptyList()
        else (0 until a.length()).map { a.optString(it) }
}
