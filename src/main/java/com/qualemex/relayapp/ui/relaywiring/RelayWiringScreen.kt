/*
 * Shows the relay wiring tool as one screen whose body is picked from a few state flags: the
 * download view when the library is not installed, otherwise one pack, one DDB family, the DDB
 * family list, the wire-number reference, a brand's pack list, or the library home.
 * RelayWiringScreen owns all of that navigation state. The same precedence (installed, pack, DDB
 * family, DDB list, wires, brand) drives the back handler, the header subtitle and the body, so
 * the three must be changed together. PackView loads one pack on the IO dispatcher and offers only
 * the tabs that pack has data for. Per-pack and per-family choices persist in one preferences file
 * under keys built from the pack or family id. The figure card and dialog load drawings
 * asynchronously, and the dialog adds pinch zoom and pan.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors
import com.qualemex.relayapp.ui.theme.BtsIcons
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// The app's bts_<tool> preferences file; keys model.<pack>, io.<pack>, ddb.in.<family>, ddb.set.<family>.
private const val PREFS = "bts_relaywiring"

/**
 * Relay Wiring: the downloaded relay library (brands, packs and their tabs), the DDB lists by
 * software version and the wire-numbering reference. Back closes a sub-view before it leaves.
 */
@Composable
fun RelayWiringScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Remembered so the preferences lookup runs once while the screen stays composed, not on every
    // recomposition.
    val prefs = remember { ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    val c = Bts.colors
    val teal = BtsAccents.teal.on(c)
    val scope = rememberCoroutineScope()

    // These three start from what is on disk. Only onDone changes them afterwards, except that the
    // library row sets installed to false to show the download view again.
    var installed by remember { mutableStateOf(RelayLibrary.isInstalled(ctx)) }
    var index by remember { mutableStateOf(RelayLibrary.loadIndex(ctx)) }
    var families by remember { mutableStateOf(DdbLibrary.families(ctx)) }
    // The download's state lives here, so the launched download can report into it.
    val running = remember { mutableStateOf(false) }
    val progress = remember { mutableFloatStateOf(0f) }
    val status = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    // Text and hint of the home jump box. They are held at screen level, so they survive opening a
    // sub-view and coming back.
    val jump = remember { mutableStateOf("") }
    val jumpHint = remember { mutableStateOf("") }
    // Sub-views; none set is the library home.
    var brand by remember { mutableStateOf<String?>(null) }
    var pack by remember { mutableStateOf<RelayLibrary.PackMeta?>(null) }
    var ddbList by remember { mutableStateOf(false) }
    var ddbFamily by remember { mutableStateOf<DdbLibrary.FamilyMeta?>(null) }
    var wires by remember { mutableStateOf(false) }

    // Closes the innermost view first, in the same order the body checks them. A pack opened from
    // a brand list returns to that list, because brand is still set. A pack opened by a jump from
    // home returns to home, because no brand was set.
    val back: () -> Unit = {
        when {
            // From a re-download back to the library still on the device.
            !installed && RelayLibrary.isInstalled(ctx) -> installed = true
            // Nothing is installed and nothing is on disk, so there is no library home to fall
            // back to.
            !installed -> onBack()
            pack != null -> pack = null
            ddbFamily != null -> ddbFamily = null
            ddbList -> ddbList = false
            wires -> wires = false
            brand != null -> brand = null
            else -> onBack()
        }
    }
    // Routes the system back gesture through the same steps as the header's back arrow.
    BackHandler(onBack = back)

    // Runs once a download finishes. The DDB cache is cleared before families is re-read, so that
    // the new lists are the ones loaded.
    val onDone: () -> Unit = {
        DdbLibrary.clearCache()
        index = RelayLibrary.loadIndex(ctx)
        families = DdbLibrary.families(ctx)
        installed = true
    }

    Scaffold(
        containerColor = c.background,
        topBar = {
            ScreenHeader(
                "Relay Wiring",
                when {
                    // Mirrors the body's precedence, so the subtitle always names the view on
                    // screen.
                    !installed -> "Library not downloaded"
                    // The !! cannot fail because the branch condition checks for null just before.
                    // It is needed because a delegated local var cannot be smart cast.
                    pack != null -> pack!!.id
                    ddbFamily != null -> ddbFamily!!.title
                    ddbList -> "DDB by software version"
                    wires -> "Wire numbers"
                    brand != null -> brand!!
                    else -> "Terminal lookup"
                },
                BtsIcons.relays,
                BtsAccents.teal,
                back,
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Stable local copies of the delegated vars, so the branches below can smart cast them
            // to non-null.
            val p = pack
            val fam = ddbFamily
            val b = brand
            when {
                // The download view scrolls, because its content can be taller than the screen.
                !installed -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    DownloadScreenContent(c, teal, scope, ctx, onDone, running, progress, status, error)
                }
                // An open pack wins over every other sub-view, so a pack reached from a brand list
                // draws over that list.
                p != null -> PackView(p, prefs)
                fam != null -> DdbScreen(fam, prefs, teal)
                // If no family has the tapped id, firstOrNull gives null and the list stays shown.
                ddbList -> DdbFamilyListScreen(families, teal) { id -> ddbFamily = families.firstOrNull { it.id == id } }
                wires -> WireNumberingScreen()
                b != null -> {
                    // Keeps the index order of that brand's packs.
                    val packs = index.filter { it.brand == b }
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Pack ids serve as item keys, so they must be unique within a brand:
                        // LazyColumn rejects duplicate keys.
                        items(packs.size, key = { packs[it].id }) { i -> PackListItem(packs, b, c, { pack = it }, i) }
                    }
                }
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        // The jump box opens a pack or a DDB family straight from a typed model
                        // number.
                        RelayWiringModelJumpItem(
                            teal, jump, jumpHint, c, index, families,
                            onJump = { m, model ->
                                prefs.edit().putString("model.${m.id}", model).remove("io.${m.id}").apply()
                                pack = m
                            },
                            onDdbJump = { f, model ->
                                // DdbUiState reads these when DdbScreen builds it.
                                prefs.edit().putString("ddb.in.${f.id}", model).remove("ddb.set.${f.id}").apply()
                                ddbFamily = f
                            },
                        )
                    }
                    // distinct keeps each brand once, in order of first appearance, so the
                    // "brand:" keys stay unique.
                    val brands = index.map { it.brand }.distinct()
                    items(brands.size, key = { "brand:" + brands[it] }) { i ->
                        BrandItemContent(brands, index, c) { brand = it }.invoke(this, i)
                    }
                    // The DDB row appears only when the downloaded library has at least one
                    // family.
                    if (families.isNotEmpty()) item { RelayWiringDdbItem(families, teal) { ddbList = true } }
                    item { RelayWiringWireItem(teal) { wires = true } }
                    // Setting installed to false shows the download view. Back then returns here,
                    // because the library is still on disk.
                    item { RelayWiringLibraryItem(c, index, families, teal, ctx) { installed = false } }
                }
            }
        }
    }
}

/** One pack: its card (header, model box, tab strip), then the chosen tab. */
@Composable
private fun PackView(meta: RelayLibrary.PackMeta, prefs: SharedPreferences) {
    val ctx = LocalContext.current
    val c = Bts.colors
    val accent = brandAccent(meta.brand).on(c)
    // Tells "still loading" apart from "loaded and got null". It is reset whenever a different
    // pack id is shown.
    var loaded by remember(meta.id) { mutableStateOf(false) }
    // Reads the pack on the IO dispatcher and restarts when the pack id changes. A null result
    // means the pack file was not found.
    val loadedPack by produceState<RelayLibrary.Pack?>(null, meta.id) {
        value = withContext(Dispatchers.IO) { loadPack(ctx, meta) }
        loaded = true
    }
    val pack = loadedPack
    // While loading, or when the pack is missing, a single message replaces the whole view.
    if (pack == null) {
        Text(
            if (loaded) "This relay pack is missing from the library. Re-download the library." else "Loading…",
            Modifier.padding(16.dp), color = c.textMuted,
        )
        return
    }
    // The model number is seeded from preferences. The ?: "" covers a missing key, so the state
    // never holds null.
    val model = remember(meta.id) { mutableStateOf(prefs.getString("model.${meta.id}", "") ?: "") }
    val ioSel = remember(meta.id) { mutableStateOf(prefs.getString("io.${meta.id}", "") ?: "") }
    // Looks up once per pack whether a separate DDB family covers this pack.
    val famMeta = remember(meta.id) { DdbLibrary.forPack(ctx, meta.id) }
    // family may still be null here; the DDB tab shows a message in that case.
    val family = if (famMeta != null) rememberPackDdb(meta.id) else null
    // Built only when a family exists. It reads the ddb.in and ddb.set keys that the home jump
    // writes.
    val ddbSt = remember(meta.id) { famMeta?.let { DdbUiState(prefs, it.id) } }
    // The wiring option the typed model number fits, used when none was picked by hand.
    val fitted = RelayLibrary.ioOf(pack, model.value)
    // Offers a tab only when the pack has data for it. SEARCH is always kept, so tabs is never
    // empty and first() below cannot throw.
    val tabs = RelayLibrary.Tab.entries.filter { t ->
        when (t) {
            RelayLibrary.Tab.WIRING -> pack.ioOptions.isNotEmpty()
            RelayLibrary.Tab.DECODER -> pack.fields.isNotEmpty()
            // The DDB tab shows either the family list or the pack's own rows.
            RelayLibrary.Tab.DDB -> pack.ddbRows.isNotEmpty() || famMeta != null
            RelayLibrary.Tab.HARDWARE -> pack.hardware.length() > 0
            RelayLibrary.Tab.NOTES -> pack.notes.isNotEmpty() || pack.verify.isNotEmpty() || pack.sources.length() > 0
            RelayLibrary.Tab.FIGURES -> pack.figures.isNotEmpty()
            RelayLibrary.Tab.SEARCH -> true
        }
    }
    var tabSel by remember(meta.id) { mutableStateOf(tabs.first()) }
    // If the remembered tab is no longer offered, the view falls back to the first tab without
    // overwriting tabSel.
    val tab = if (tabSel in tabs) tabSel else tabs.first()
    // These filters and the zoomed figure are keyed on the pack id, so opening another pack starts
    // them afresh.
    var pinQ by remember(meta.id) { mutableStateOf("") }
    var group by remember(meta.id) { mutableStateOf("all") }
    var ddbQ by remember(meta.id) { mutableStateOf("") }
    var mine by remember(meta.id) { mutableStateOf(false) }
    var searchQ by remember(meta.id) { mutableStateOf("") }
    var zoom by remember(meta.id) { mutableStateOf<RelayLibrary.Figure?>(null) }
    // Saves a hand-picked wiring option at once, so it outlasts leaving the pack.
    val onIo: (String) -> Unit = { ioSel.value = it; prefs.edit().putString("io.${meta.id}", it).apply() }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { PackItemContent(c, meta, accent, model, ioSel, prefs, pack, fitted, tabs, tab) { tabSel = it } }
        when (tab) {
            RelayLibrary.Tab.WIRING -> {
                // The option picked by hand, else the one the model number fits, else the first.
                val option = pack.ioOptions.firstOrNull { it.option == ioSel.value.ifEmpty { fitted } } ?: pack.ioOptions.first()
                val pins = option.blocks.flatMap { it.terminals }
                // Keeps GROUPS order but only the groups that at least one pin uses, so no group
                // chip filters to nothing.
                val present = RelayLibrary.GROUPS.filter { g -> pins.any { it.group == g } }
                item { Card(accent) { WiringItemOption(option, pack.ioOptions, fitted, accent, onIo, c) } }
                item { Card(accent) { WiringItemGroup(pinQ, { pinQ = it }, group, { group = it }, present, pins, accent) } }
                // Blocks left with no pins after the group and text filters are dropped.
                val blocks = option.blocks.map { it to RelayLibrary.filterPins(it.terminals, group, pinQ) }.filter { it.second.isNotEmpty() }
                if (blocks.isEmpty()) item { Text("No terminal matches the filter.", color = c.textMuted, fontSize = 12.sp) }
                // rows.first() cannot fail, because empty blocks were removed. A block takes the
                // colour of its first row's group, or the pack accent when that group has no
                // colour.
                blocks.forEach { (block, rows) -> item { Card(RelayLibrary.GROUP_COLOUR[rows.first().group]?.let { Color(it) } ?: accent) { BlockCardContent(block, c, rows) } } }
            }
            RelayLibrary.Tab.DECODER -> item { Card(accent) { DecoderItemsContent(c, pack, model.value, accent) } }
            RelayLibrary.Tab.DDB -> when {
                // A family list wins over the pack's own rows. Its model input is hidden, because
                // the pack card already holds the model number.
                family != null && ddbSt != null -> ddbVersionItems(this, family, ddbSt, accent, model.value, showInput = false)
                pack.ddbRows.isNotEmpty() -> {
                    // The uncapped list goes to the header, which counts it; at most 300 are drawn.
                    val rows = RelayLibrary.filterDdb(pack, ddbQ, mine)
                    item { Card(accent) { DdbItemsContent(c, pack, ddbQ, { ddbQ = it }, accent, rows, mine) { mine = !mine } } }
                    val shown = rows.take(300)
                    items(shown.size) { i -> DdbRowLine(shown[i], pack, accent, c) }
                }
                else -> item {
                    // The file exists but the family has not been loaded yet, so this is treated
                    // as loading and not as missing.
                    val onDisk = famMeta != null && File(RelayLibrary.dir(ctx), famMeta.file).exists()
                    Text(
                        if (onDisk) "Loading…" else "The DDB list for this relay is not in the downloaded library. Re-download the library.",
                        color = c.textMuted, fontSize = 12.sp,
                    )
                }
            }
            RelayLibrary.Tab.HARDWARE -> item {
                Card(accent) {
                    Text("Hardware", color = c.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // Starts the flattening at the root with an empty path.
                    hardwareRows(pack.hardware, emptyList()).forEach { (k, v) -> KeyValue(k, v) }
                }
            }
            RelayLibrary.Tab.NOTES -> notesItems(pack, accent, c)
            RelayLibrary.Tab.FIGURES -> {
                // The zoom hint comes first, then one card per figure. Tapping a card sets zoom,
                // which opens the dialog below.
                item(content = drawingZoomHint)
                items(pack.figures.size) { i -> FigureCard(meta.id, pack.figures[i], accent, c) { zoom = pack.figures[i] } }
            }
            RelayLibrary.Tab.SEARCH -> {
                // Rerun on each recomposition with the current query.
                val hits = RelayLibrary.searchPack(pack, searchQ)
                item {
                    Card(accent) {
                        BtsTextField(searchQ, { searchQ = it }, "Search this relay: pin, signal, note, order code, DDB", Modifier.fillMaxWidth(), accent, KeyboardType.Ascii)
                        if (searchQ.isNotBlank()) Text("${hits.size} found", color = c.textMuted, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp))
                    }
                }
                items(hits.size) { i ->
                    val h = hits[i]
                    PickerRow("${h.kind}: ${h.title}", h.detail, accent) {
                        // A hit opens its tab: a terminal with its wiring option, a DDB row by number.
                        when (h.tab) {
                            RelayLibrary.Tab.WIRING -> onIo(h.arg)
                            // Sets both DDB queries, so that whichever DDB view the tab shows
                            // opens filtered to this row.
                            RelayLibrary.Tab.DDB -> { ddbQ = h.arg; ddbSt?.q = h.arg }
                            else -> {}
                        }
                        // Switched after the argument is stored, so the tab opens already filtered
                        // or on the right option.
                        tabSel = h.tab
                    }
                }
            }
        }
    }
    // Drawn outside the list and shown while zoom is set; closing the dialog clears it.
    zoom?.let { FigureDialog(meta.id, it) { zoom = null } }
}

/** One row of the pack's own DDB list. */
@Composable
private fun DdbRowLine(r: RelayLibrary.DdbRow, pack: RelayLibrary.Pack, accent: Color, c: BtsColors) {
    // Model columns are numbered in the pack's ddb.model_columns; show their names.
    val columns = pack.ddb?.optJSONObject("model_columns")
    // Model numbers are looked up as string keys. optString returns "" for a missing key, so the
    // number itself is shown: with columns {"1":"A"}, models [1, 3] read "A/3".
    val models = r.models.map { n -> columns?.optString(n.toString())?.ifEmpty { null } ?: n.toString() }
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 5.dp), verticalAlignment = Alignment.Top) {
        Text(r.n.toString(), Modifier.width(52.dp), color = accent, fontSize = 13.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
        Column(Modifier.weight(1f)) {
            Text(r.desc, color = c.textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            if (r.label.isNotEmpty()) Text(r.label, color = c.textSecondary, fontSize = 11.sp)
            // Source, models and page are joined by dots, skipping empty parts. When all three are
            // empty, no line is drawn.
            listOfNotNull(
                r.source.ifEmpty { null },
                if (models.isNotEmpty()) models.joinToString("/") else null,
                r.page.ifEmpty { null }?.let { "p. $it" },
            ).joinToString("  ·  ").takeIf { it.isNotEmpty() }?.let { Text(it, color = c.textMuted, fontSize = 10.5.sp) }
        }
    }
    HorizontalDivider(color = c.border)
}

/** The free-form hardware record as "key / sub key" to value lines, as searchPack names them. */
private fun hardwareRows(v: Any?, path: List<String>): List<Pair<String, String>> = when (v) {
    // Objects add their key to the path. Array elements keep their parent's path, so every element
    // becomes a line under the same label. For example, {"power_supply":{"range":"24-48"}} yields
    // "power supply / range" to "24-48".
    null -> emptyList()
    is JSONObject -> v.keys().asSequence().toList().flatMap { k -> hardwareRows(v.opt(k), path + k) }
    is JSONArray -> (0 until v.length()).flatMap { hardwareRows(v.opt(it), path) }
    else -> listOf(path.joinToString(" / ").replace('_', ' ') to v.toString())
}

/**
 * Notes cards first, then an orange verify card and a sources card, each only when it has entries.
 * These are the same three conditions that offer the Notes tab.
 */
private fun LazyListScope.notesItems(pack: RelayLibrary.Pack, accent: Color, c: BtsColors) {
    items(pack.notes.size) { i ->
        val n = pack.notes[i]
        Card(accent) {
            Text(n.topic, color = c.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(n.text, color = c.textSecondary, fontSize = 12.sp, lineHeight = 17.sp)
            if (n.source.isNotEmpty()) Text(n.source, color = c.textMuted, fontSize = 10.5.sp)
        }
    }
    if (pack.verify.isNotEmpty()) item {
        Card(BtsAccents.orange.on(c)) {
            Text("Verify on site", color = c.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            pack.verify.forEach { Text("• $it", color = c.textSecondary, fontSize = 12.sp, lineHeight = 17.sp) }
        }
    }
    if (pack.sources.length() > 0) item {
        Card(accent) {
            Text("Sources", color = c.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            for (i in 0 until pack.sources.length()) Text(pack.sources.opt(i).toString(), color = c.textMuted, fontSize = 11.sp)
        }
    }
}

@Composable
private fun FigureCard(packId: String, figure: RelayLibrary.Figure, accent: Color, c: BtsColors, onOpen: () -> Unit) {
    val ctx = LocalContext.current
    // Reloads when the pack or the figure file changes. The bitmap starts as null, so the "not
    // downloaded" text also shows until loading finishes.
    val bitmap by produceState<Bitmap?>(null, packId, figure.file) { value = figureCardBitmap(ctx, packId, figure) }
    Card(accent) {
        Column(Modifier.fillMaxWidth().clickable(onClick = onOpen)) {
            bitmap?.let { Image(it.asImageBitmap(), figure.caption, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth) }
                ?: Text("Drawing not downloaded", color = c.textMuted, fontSize = 11.sp)
            Text(figure.caption, color = c.textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp))
            if (figure.source.isNotEmpty()) Text(figure.source, color = c.textMuted, fontSize = 10.5.sp)
        }
    }
}

/** A figure full screen: pinch to zoom, drag to pan. */
@Composable
private fun FigureDialog(packId: String, figure: RelayLibrary.Figure, onClose: () -> Unit) {
    // Turning off the platform width lets the dialog fill the screen.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        val ctx = LocalContext.current
        val bitmap by produceState<Bitmap?>(null, packId, figure.file) { value = figureDialogBitmap(ctx, packId, figure.file) }
        val scale = remember { mutableFloatStateOf(1f) }
        val offset = remember { mutableStateOf(Offset.Zero) }
        // The gesture handler is installed once and writes scale and offset. The image reads them
        // inside graphicsLayer, so a pinch or drag redraws the layer without recomposing.
        Box(Modifier.fillMaxSize().background(Color.Black).pointerInput(Unit) { figureDialogGestures(scale, offset) }) {
            bitmap?.let {
                Image(
                    it.asImageBitmap(), figure.caption,
                    Modifier.fillMaxSize().graphicsLayer {
                        scaleX = scale.floatValue; scaleY = scale.floatValue
                        translationX = offset.value.x; translationY = offset.value.y
                    },
                )
            }
            // Drawn after the image, so the caption and Close button stay on top of a zoomed
            // drawing.
            Row(Modifier.fillMaxWidth().align(Alignment.TopStart).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(figure.caption, Modifier.weight(1f), color = Color.White, fontSize = 12.sp)
                TextButton(onClick = onClose) { Text("Close", color = Color.White) }
            }
        }
    }
}
