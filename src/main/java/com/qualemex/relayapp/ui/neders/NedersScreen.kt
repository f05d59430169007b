/*
 * Shows the downloaded NEDERS record archive and lets the user browse it by manufacturer and
 * equipment type, or search it as text. NedersScreen chooses between the download pane, a loading
 * line and the main pane, based on whether an archive is installed and whether loading it
 * succeeded. Maker and type are held in NedersScreen, written to shared preferences whenever they
 * change and restored on the next visit. MainPane keeps the open cards, the record-type filter and
 * the debounced query. It turns the chosen scope into a list of record indices and draws them with
 * the card, chip, summary and dropdown helpers below.
 */
package com.qualemex.relayapp.ui.neders

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsPrimaryButton
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// region Constants
/** Remembers the last maker/type across sessions. */
private const val PREFS = "bts_neders"

/** Type-key sentinel meaning "Any type" for a maker. */
private const val ALL_TYPES = "*"
// endregion

// region Detail fields
/** Record fields holding ISO dates, shown in UK order. */
internal val DATE_FIELDS = setOf("d", "i", "cd", "lm", "rev", "supd")

/** Field display order (key -> label). */
internal val DETAIL_FIELDS = listOf(
    "eq" to "Equipment (as reported)",
    "mf" to "Manufacturer (as reported)",
    "d" to "Incident date",
    "tm" to "Incident time",
    "i" to "Date issued",
    "ev" to "Event description",
    "df" to "Defect",
    "de" to "Effect",
    "dc" to "Cause detail",
    "ca" to "Cause",
    "dr" to "Remedial action",
    "act" to "Action taken",
    "pr" to "Reason for operating practice change",
    "inj" to "Injuries",
    "op" to "Other plant affected",
    "v" to "System voltage",
    "rt" to "Rating",
    "cp" to "Component",
    "s" to "Situation",
    "env" to "Operating environment",
    "sn" to "Serial number",
    "y" to "Year manufactured",
    "cd" to "Commissioned",
    "lm" to "Last maintenance",
    "qd" to "Quantity defective",
    "qt" to "Company total",
    "qp" to "Potentially affected",
    "sc" to "Specific category affected",
    "ln" to "Linked incidents",
    "supd" to "Superseded SOP date",
)
// endregion

// region NedersScreen
@Composable
fun NedersScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The preferences file named by PREFS holds the last maker under "maker" and the last type key
    // under "type"; a missing entry reads back as "".
    val prefs = remember { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    val c = Bts.colors
    // Starts from whether an archive is already saved on the device; the download pane and delete
    // action flip it.
    var installed by remember { mutableStateOf(Neders.isInstalled(context)) }
    // Stays null until Neders.load returns an archive or a download delivers one; MainPane is only
    // shown once it is set.
    var archive by remember { mutableStateOf<Neders.Archive?>(null) }
    // True when an installed archive could not be loaded, which sends the user back to the
    // download pane in its re-download form.
    var failed by remember { mutableStateOf(false) }
    // Seed the scope from the last visit so the app opens where the engineer left it.
    var maker by remember { mutableStateOf(prefs.getString("maker", "") ?: "") }
    var typeKey by remember { mutableStateOf(prefs.getString("type", "") ?: "") }
    var query by remember { mutableStateOf("") }

    // Runs on first composition too, so the restored values are written straight back unchanged;
    // afterwards every maker or type change is saved with apply().
    LaunchedEffect(maker, typeKey) { prefs.edit().putString("maker", maker).putString("type", typeKey).apply() }
    // Keyed on installed, so this runs once at start and again after a download or delete flips
    // the flag.
    LaunchedEffect(installed) {
        // The archive == null check stops a reload after a download, because onLoaded sets archive
        // in the same callback that sets installed.
        if (installed && archive == null) {
            archive = Neders.load(context)
            failed = archive == null
        }
    }

    Scaffold(
        containerColor = c.background,
        topBar = {
            ScreenHeader(
                "NEDERS",
                when {
                    // Subtitle precedence: missing archive first, then an active search, then the
                    // chosen maker, else the generic line.
                    !installed -> "Archive not downloaded"
                    query.isNotBlank() -> "Search"
                    maker.isNotEmpty() -> maker
                    else -> "SOPs, DINs & defects by equipment"
                },
                BtsIcons.neders,
                BtsAccents.orange,
                // Back clears an active search before leaving the screen.
                { if (query.isNotBlank()) query = "" else onBack() },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            when {
                // Also covers a saved archive that failed to load; saved = failed switches the
                // pane to its re-download wording and error line.
                !installed || failed -> DownloadPane(
                    saved = failed,
                    onLoaded = { a -> archive = a; installed = true; failed = false },
                )
                // Reached while installed is true but the load effect has not yet produced an
                // archive.
                archive == null -> Text("Loading archive…", color = c.textMuted, modifier = Modifier.padding(16.dp))
                else -> MainPane(
                    archive = archive!!,
                    maker = maker,
                    typeKey = typeKey,
                    query = query,
                    onMaker = { maker = it; typeKey = "" },
                    onType = { typeKey = it },
                    onQuery = { query = it },
                    onDelete = { Neders.delete(context); archive = null; installed = false },
                )
            }
        }
    }
}
// endregion

// region Download pane (first-run / update)

@Composable
private fun DownloadPane(saved: Boolean, onLoaded: (Neders.Archive) -> Unit) {
    val context = LocalContext.current
    val c = Bts.colors
    val accent = BtsAccents.orange.on(c)
    // Coroutines started from this scope are cancelled if the pane leaves composition, so an
    // unfinished download's callbacks stop updating it.
    val scope = rememberCoroutineScope()
    // While busy, the progress bar and status replace the download button, so a second download
    // cannot be started.
    var busy by remember { mutableStateOf(false) }
    // -1 means the size is unknown, and the indeterminate bar is shown; any value from 0 up is a
    // fraction of the total.
    var progress by remember { mutableFloatStateOf(-1f) }
    var status by remember { mutableStateOf("") }
    // Seeded once from saved; a later change of saved does not reset it, because remember has no
    // key.
    var error by remember { mutableStateOf(if (saved) "the saved archive could not be read - download it again" else "") }

    Column(
        Modifier.fillMaxSize().padding(16.dp),
    ) {
        BtsSectionCard("NEDeRS archive", Icons.Default.CloudDownload, accent) {
            Text(
                "The NEDERS archive is not bundled with the app; it is downloaded once " +
                    "and saved to this device.",
                color = c.textSecondary, fontSize = 12.sp, lineHeight = 18.sp,
            )
            Spacer(Modifier.height(12.dp))
            if (busy) {
                // Picks the determinate bar only after a known total has produced a fraction.
                if (progress >= 0f) {
                    LinearProgressIndicator(progress = { progress },
                        modifier = Modifier.fillMaxWidth(), color = accent)
                } else {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = accent)
                }
                Spacer(Modifier.height(6.dp))
                Text(status, color = c.textSecondary, fontSize = 11.sp)
            } else {
                BtsPrimaryButton(
                    label = if (saved) "Re-download archive" else "Download NEDERS archive",
                    accent = accent, icon = Icons.Default.CloudDownload,
                    onClick = {
                        busy = true; error = ""; status = "Starting download…"; progress = -1f
                        scope.launch {
                            // Run the download + parse off the main dispatcher.
                            val result = withContext(Dispatchers.IO) {
                                // The progress callback writes Compose state directly; the bar and
                                // status text recompose from those writes.
                                Neders.download(context) { read, total ->
                                    // A total of -1 (size unknown) keeps the bar indeterminate.
                                    progress = if (total > 0) read.toFloat() / total else -1f
                                    // Integer kB figures; e.g. read 512000 of total 1024000 gives
                                    // progress 0.5 and status "500 kB of 1000 kB", while total -1
                                    // gives only "500 kB".
                                    status = "${read / 1024} kB" + (if (total > 0) " of ${total / 1024} kB" else "")
                                }
                            }
                            busy = false
                            // The button comes back after a failure because busy is cleared first.
                            result.onSuccess { a -> onLoaded(a) }
                                .onFailure { error = "download failed - check connection and retry" }
                        }
                    },
                )
                // Shown under the button, so it only appears when not busy; starting a new
                // download clears it first.
                if (error.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text(error, color = BtsAccents.red.on(c), fontSize = 11.sp)
                }
            }
        }
    }
}
// endregion

// region Main pane

@Composable
private fun MainPane(
    archive: Neders.Archive,
    maker: String, typeKey: String, query: String,
    onMaker: (String) -> Unit, onType: (String) -> Unit,
    onQuery: (String) -> Unit, onDelete: () -> Unit,
) {
    // Colours come from the Bts theme at each composition, so every card follows theme changes.
    val c = Bts.colors
    val accent = BtsAccents.orange.on(c)

    // Record indices in scope, or null while no maker/type is chosen.
    val mk = archive.makers.firstOrNull { it.name == maker }
    // Null when no type is chosen, when "Any type" is chosen, or when a restored type key no
    // longer exists for this maker.
    val tp = mk?.types?.firstOrNull { Neders.typeKey(it) == typeKey }
    // Null scope means no record list is drawn: either no maker matches, or a maker is chosen with
    // no usable type, which shows the restricted-types card instead.
    val recs = when {
        mk == null -> null
        // Any type merges every type's records and sorts them with recOrder. A single type keeps
        // its stored order. Indices become LazyColumn keys, and a record may be listed under more
        // than one of the maker's types, so each index is kept once.
        typeKey == ALL_TYPES -> mk.types.flatMap { it.recs }.distinct().sortedWith(recOrder(archive))
        tp != null -> tp.recs
        else -> null
    }

    // Type filter over the scoped records; starts over whenever maker or type changes.
    var typeFilter by remember(maker, typeKey) { mutableStateOf<String?>(null) }
    // Open records. Held here rather than in RecCard: a card is only composed while it is on
    // screen, so anything held inside it is forgotten the moment it scrolls away.
    var expanded by remember { mutableStateOf(emptySet<Int>()) }
    // Debounced, so every keystroke does not re-run the search. Keyed on `query`, so an
    // emptied box still takes effect instead of leaving the last results on screen.
    var debounced by remember { mutableStateOf(query) }
    // Each new query cancels the pending effect and restarts the 250 ms wait, so only a query left
    // unchanged for 250 ms reaches debounced.
    LaunchedEffect(query) {
        delay(250)
        debounced = query
    }
    // Decided from the live query, so the search view replaces the equipment view as soon as two
    // non-blank characters are typed; " a " trims to one and does not count.
    val typing = query.trim().length >= 2
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(BtsIcons.neders, null, Modifier.size(16.dp), tint = accent)
                Spacer(Modifier.width(6.dp))
                // Totals for the whole archive, independent of the current scope or search.
                Text(
                    "${archive.recs.size} records · ${archive.makers.size} manufacturers",
                    color = c.textMuted, fontSize = 11.sp,
                )
            }
        }
        item {
            // The text lives in NedersScreen through onQuery, so the header's back action can
            // clear it.
            OutlinedTextField(
                value = query,
                onValueChange = onQuery,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Search all records") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = accent, focusedLabelColor = accent, cursorColor = accent,
                ),
            )
        }

        if (typing) {
            // Uses the debounced text, so for up to 250 ms after typing the list can still show
            // the previous result, or none while debounced is under two characters.
            val hits = if (debounced.trim().length >= 2) Neders.search(archive, debounced) else emptyList()
            item {
                Text(
                    "${hits.size} match" + (if (hits.size == 1) "" else "es"),
                    color = c.textMuted, fontSize = 11.sp,
                )
            }
            // Keyed by the record's index i, which also keys the expanded set.
            items(hits, key = { it.i }) { r ->
                val m = archive.makers.firstOrNull { m -> m.types.any { r.i in it.recs } }
                val t = m?.types?.firstOrNull { r.i in it.recs }
                RecCard(
                    r,
                    r.i in expanded,
                    listOfNotNull(m?.name, t?.let { Neders.typeKey(it) }).joinToString(" · "),
                    onClick = { expanded = if (r.i in expanded) expanded - r.i else expanded + r.i },
                    onJump = {
                        if (m != null && t != null) {
                            // Must precede onType, because onMaker resets typeKey to "" and would
                            // otherwise wipe the type just set.
                            onMaker(m.name)
                            onType(Neders.typeKey(t))
                            onQuery("")
                        }
                    },
                )
            }
            // Ends the list here, so the equipment card, scoped list and footer with the delete
            // chip are left out while searching.
            return@LazyColumn
        }

        item {
            Card(accent) {
                Text("EQUIPMENT", color = c.textMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                // The dropdown shows and hands back each option's title, which must therefore be
                // the maker name passed to onMaker.
                SearchDropdown("Manufacturer", mk?.name ?: "", accent, archive.makers.map { Opt(it.name, it.name, "", 0) }, onMaker)
                if (mk != null) {
                    Spacer(Modifier.height(8.dp))
                    // Shows "Any type" for the sentinel and otherwise the raw type key, which may
                    // be "" before a type is picked.
                    SearchDropdown(
                        "Equipment type",
                        if (typeKey == ALL_TYPES) "Any type" else typeKey,
                        accent,
                        mk.types.map { Opt(Neders.typeKey(it), Neders.typeKey(it), "", 0) },
                        onType,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Shown selected while the sentinel is active; tapping it again just sets the
                    // same key.
                    Chip("Any type", typeKey == ALL_TYPES, accent) { onType(ALL_TYPES) }
                }
            }
        }

        if (mk != null && recs == null) {
            // Types with at least one restricted record; if none have any, the card below shows
            // only its heading.
            val restrictedTypes = mk.types.filter { archive.restrictedCount(it.recs) > 0 }
            item {
                val red = BtsAccents.red.on(c)
                Card(red) {
                    Text(
                        "${mk.name} types with operational restrictions",
                        color = c.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    )
                    restrictedTypes.forEach { t ->
                        Spacer(Modifier.height(6.dp))
                        // Each chip reads "<type key> · <restricted count>" and opens that type
                        // when tapped.
                        Chip("${Neders.typeKey(t)} · ${archive.restrictedCount(t.recs)}", false, red) {
                            onType(Neders.typeKey(t))
                        }
                    }
                }
            }
        }

        if (recs != null) {
            // Counts per record type over the scoped records; the map's entries drive both the
            // summary card and the filter chips.
            val counts = archive.counts(recs)
            val restricted = archive.restrictedCount(recs)
            item {
                SummaryCard(
                    counts,
                    restricted,
                    recs.size,
                    tp?.let { Neders.typeKey(it) } ?: "${mk?.name ?: ""} · all types",
                )
            }
            // Looks for a maker whose name starts with "All manufacturers", case ignored, whose
            // restrictions apply beyond the chosen maker.
            val all = archive.makers.firstOrNull { it.name.startsWith("All manufacturers", ignoreCase = true) }
            // Hidden while that maker is itself in scope, so it does not point at the list already
            // shown.
            if (all != null && all.name != mk?.name) {
                val n = archive.restrictedCount(all.types.flatMap { it.recs })
                if (n > 0) {
                    item {
                        // Tapping opens that maker with Any type; onMaker runs first because it
                        // clears the type key.
                        Card(BtsAccents.red.on(c), Modifier.clickable { onMaker(all.name); onType(ALL_TYPES) }) {
                            Text(
                                "$n restricted record" + (if (n == 1) "" else "s") + " under ${all.name}",
                                color = c.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The "All" chip carries the full scoped count; the other chips carry each
                    // record type's count from counts.
                    Chip("All ${recs.size}", typeFilter == null, accent) { typeFilter = null }
                    counts.forEach { (t, n) ->
                        Chip("$t $n", typeFilter == t, accent) { typeFilter = t }
                    }
                }
            }
            // Filters on the record's type field, so an unknown typeFilter value just yields an
            // empty list.
            val shown = if (typeFilter == null) recs else recs.filter { archive.recs[it].type == typeFilter }
            // Keyed by record index; recs has no repeats because the Any type path deduplicates
            // and a single type's list is used as stored.
            items(shown, key = { it }) { i ->
                val where = if (typeKey == ALL_TYPES) {
                    mk?.types?.firstOrNull { i in it.recs }?.let { Neders.typeKey(it) } ?: ""
                } else ""
                RecCard(
                    archive.recs[i],
                    i in expanded,
                    where,
                    onClick = { expanded = if (i in expanded) expanded - i else expanded + i },
                    onJump = {},
                )
            }
        }

        item {
            Column {
                Text(
                    "${archive.recs.size} records · read-only archive saved on this device.",
                    color = c.textMuted, fontSize = 10.5.sp,
                )
                Spacer(Modifier.height(6.dp))
                // Calls onDelete straight away, without a confirmation step.
                Chip("Delete downloaded archive", false, accent, onDelete)
            }
        }
    }
}
// endregion

// region Helpers

/** Orders record indices by their type's position in [Neders.TYPES], then newest issue date first. */
private fun recOrder(a: Neders.Archive): Comparator<Int> = compareBy(
    {
        // Types missing from Neders.TYPES get rank 9, after the listed types as long as that list
        // holds fewer than ten entries.
        val i = Neders.TYPES.indexOf(a.recs[it].type)
        if (i < 0) 9 else i
    },
    { -(a.recs[it].s("i").replace("-", "").toIntOrNull() ?: 0) },
)

@Composable
internal fun typeColour(type: String): Color {
    val c = Bts.colors
    return when (type) {
        "SOP" -> BtsAccents.red.on(c)
        "DIN" -> BtsAccents.orange.on(c)
        "NEDER" -> BtsAccents.blue.on(c)
        else -> c.textSecondary
    }
}

/** Format an ISO yyyy-MM-dd date for display; passes anything else through unchanged. */
internal fun ukDate(iso: String): String {
    // Any string with exactly three hyphen-separated parts is reordered, e.g. "2021-03-05" gives
    // "05/03/2021"; "2021-03" or "" comes back unchanged.
    val m = iso.split("-")
    return if (m.size == 3) "${m[2]}/${m[1]}/${m[0]}" else iso
}

@Composable
internal fun SummaryCard(counts: Map<String, Int>, restricted: Int, total: Int, scopeName: String) {
    val c = Bts.colors
    val restrictedColor = BtsAccents.red.on(c)
    val sops = counts["SOP"] ?: 0
    val dins = counts["DIN"] ?: 0
    // Colour is chosen from restrictions first, then DINs, else green; the headline text checks
    // SOPs first, so the two can follow different cases.
    val colour = when {
        restricted > 0 -> restrictedColor
        dins > 0 -> BtsAccents.orange.on(c)
        else -> BtsAccents.green.on(c)
    }
    Surface(
        Modifier.fillMaxWidth(), RoundedCornerShape(12.dp),
        color = c.tint(colour),
        border = BorderStroke(1.dp, colour.copy(alpha = 0.6f)),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Warning, null, Modifier.size(26.dp), tint = colour)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    when {
                        // e.g. sops 1 gives "1 SOP on record - check before operating"; 3 gives "3
                        // SOPs ...".
                        sops > 0 -> "$sops SOP" + (if (sops == 1) "" else "s") + " on record - check before operating"
                        restricted > 0 -> "Operational restrictions recorded"
                        dins > 0 -> "No SOP on record · $dins DIN" + (if (dins == 1) "" else "s")
                        else -> "No SOP, DIN or restriction on record"
                    },
                    color = c.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                )
                // e.g. scope "X", total 4, restricted 1 gives "X · 4 records · 1 with
                // restrictions".
                Text(
                    "$scopeName · $total record" + (if (total == 1) "" else "s") +
                        (if (restricted > 0) " · $restricted with restrictions" else ""),
                    color = c.textSecondary, fontSize = 11.5.sp,
                )
            }
        }
    }
}

@Composable
internal fun RecCard(
    r: Neders.Rec, open: Boolean, caption: String,
    onClick: () -> Unit, onJump: () -> Unit,
) {
    val c = Bts.colors
    val tc = typeColour(r.type)
    // The whole card toggles open through onClick; the badge below has its own clickable, so a tap
    // on the badge goes to onJump instead.
    Card(tc, Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.clip(RoundedCornerShape(6.dp)).background(c.tint(tc))
                    .clickable(onClick = onJump)
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(r.type, color = tc, fontSize = 10.sp, fontWeight = FontWeight.Black)
            }
            Spacer(Modifier.width(8.dp))
            // The "i" field is shown through ukDate, so a non-ISO value is printed as it stands.
            Text(ukDate(r.s("i")), color = c.textSecondary, fontSize = 11.sp)
        }
        if (caption.isNotEmpty()) {
            Text(caption, modifier = Modifier.padding(top = 5.dp), color = c.textMuted, fontSize = 10.5.sp)
        }
        if (r.s("eq").isNotEmpty()) {
            Text(r.s("eq"), modifier = Modifier.padding(top = 5.dp),
                color = c.textSecondary, fontSize = 11.sp,
                maxLines = if (open) Int.MAX_VALUE else 1, overflow = TextOverflow.Ellipsis)
        }
        if (open) {
            // Fields appear in DETAIL_FIELDS order; empty values are skipped with their label, and
            // keys in DATE_FIELDS go through ukDate.
            DETAIL_FIELDS.forEach { (key, label) ->
                val v = r.s(key)
                if (v.isNotEmpty()) {
                    Text(label, modifier = Modifier.padding(top = 6.dp),
                        color = c.textMuted, fontSize = 9.5.sp, fontWeight = FontWeight.Bold)
                    Text(if (key in DATE_FIELDS) ukDate(v) else v, color = c.textPrimary, fontSize = 12.sp)
                }
            }
        } else {
            Text(
                "tap for detail",
                modifier = Modifier.padding(top = 6.dp),
                color = c.textSecondary.copy(alpha = 0.6f),
                fontSize = 9.5.sp,
            )
        }
    }
}

@Composable
internal fun Restriction(type: String, detail: String) {
    val c = Bts.colors
    val red = BtsAccents.red.on(c)
    Surface(
        Modifier.fillMaxWidth().padding(top = 6.dp), RoundedCornerShape(8.dp),
        color = c.tint(red),
        border = BorderStroke(1.dp, red.copy(alpha = 0.5f)),
    ) {
        Column(Modifier.padding(8.dp)) {
            Text(type.uppercase(), color = red, fontSize = 9.5.sp, fontWeight = FontWeight.ExtraBold)
            Text(detail, color = c.textPrimary, fontSize = 12.sp, lineHeight = 16.sp)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SearchDropdown(
    label: String,
    value: String,
    accent: Color,
    options: List<Opt>,
    onPick: (String) -> Unit,
) {
    val c = Bts.colors
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }

    // expanded controls the menu; searching turns the field editable for filtering; text is the
    // filter typed so far.
    var expanded by remember { mutableStateOf(false) }
    var searching by remember { mutableStateOf(false) }
    var text by remember { mutableStateOf("") }
    // Case-insensitive substring match on each option's title against the trimmed text; blank text
    // keeps every option.
    val filtered = if (text.isBlank()) options else options.filter { it.title.contains(text.trim(), ignoreCase = true) }

    // Puts every piece of dropdown state back to the closed, read-only form and drops focus and
    // the keyboard.
    fun close() {
        expanded = false; searching = false; text = ""; focus.clearFocus(); keyboard?.hide()
    }

    // Focus the field and show the keyboard once typing starts.
    LaunchedEffect(searching) {
        // The field is only editable once searching is true, so focus and the keyboard are
        // requested after that switch.
        if (searching) { focusRequester.requestFocus(); keyboard?.show() }
    }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = {
            if (it) { expanded = true; text = "" }
            else if (expanded && !searching) searching = true   // menu was tapped to close -> start typing
            else if (!searching) close()
        },
    ) {
        OutlinedTextField(
            value = if (expanded) text else value,
            onValueChange = { text = it; expanded = true },
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester)
                .menuAnchor(if (searching) MenuAnchorType.PrimaryEditable else MenuAnchorType.PrimaryNotEditable),
            readOnly = !searching,
            label = { Text(if (searching && expanded) "$label - type to filter" else label) },
            placeholder = { if (searching) Text("Type to filter…") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = c.textPrimary, unfocusedTextColor = c.textPrimary,
                focusedContainerColor = c.tint(accent), unfocusedContainerColor = c.cardAlt,
                cursorColor = accent,
                focusedBorderColor = accent, unfocusedBorderColor = accent.copy(alpha = 0.45f),
                focusedLabelColor = accent, unfocusedLabelColor = accent.copy(alpha = 0.75f),
            ),
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { close() },
            modifier = Modifier.background(c.card),
        ) {
            filtered.forEach { o ->
                DropdownMenuItem(
                    text = { Text(o.title, color = c.textPrimary) },
                    onClick = { onPick(o.title); close() },
                )
            }
        }
    }
}

@Composable
private fun Card(accent: Color, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val c = Bts.colors
    Surface(
        modifier = Modifier.fillMaxWidth().then(modifier),
        shape = RoundedCornerShape(14.dp), color = c.card, border = BorderStroke(1.dp, c.border),
    ) {
        // IntrinsicSize.Min gives the row the content's height, so fillMaxHeight on the strip
        // spans the whole card instead of collapsing.
        Row(Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.Top) {
            Box(Modifier.width(4.dp).fillMaxHeight().background(accent))
            Column(Modifier.padding(12.dp).weight(1f), content = content)
        }
    }
}

@Composable
private fun Chip(label: String, selected: Boolean, accent: Color, onClick: () -> Unit) {
    val c = Bts.colors
    val bg = if (selected) c.tint(accent) else c.cardAlt
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp), color = bg,
        border = BorderStroke(1.dp, if (selected) accent else c.border),
    ) {
        Text(
            label, modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = if (selected) accent else c.textSecondary, fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
// endregion
