/*
 * Renders the DDB reference screens in Compose: a family picker, a per-family screen that loads
 * its data off the main thread, and a shared list builder that also serves pack-scoped data.
 * ddbVersionItems picks one version set, then emits a version card and a content card. After those
 * come either a per-version list or a cross-version search, depending on the flags in DdbUiState.
 * That state comes from prefs and is rebuilt whenever the family id changes. AcrossRow and
 * WhereRow draw one version per row for the numeric and text kinds of cross-version search.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Family selector list. */
@Composable
fun DdbFamilyListScreen(families: List<DdbLibrary.FamilyMeta>, accent: Color, onFamily: (String) -> Unit) {
    val p = Bts.colors
    // A single note item heads the list, and one item per family follows it in the order given.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { item(content = ddbFamilyNote(p)); items(families.size, itemContent = ddbFamilyItemContent(families, accent, onFamily)) }
}

@Composable
fun DdbScreen(meta: DdbLibrary.FamilyMeta, prefs: SharedPreferences, accent: Color) {
    val ctx = LocalContext.current
    // Loads off the main thread and stays null until done, which shows "Loading…"; a family file
    // that is missing or unreadable leaves it null with loaded set. The load restarts when the
    // family id changes.
    var loaded by remember(meta.id) { mutableStateOf(false) }
    val family by produceState<DdbLibrary.Family?>(null, meta.id) { value = withContext(Dispatchers.IO) { loadFamily(ctx, meta) }; loaded = true }
    // Remembered per family id, so switching family builds a fresh state object instead of reusing
    // the previous family's.
    val st = remember(meta.id) { DdbUiState(prefs, meta.id) }
    val f = family
    // The early return ends composition here, so the list below is only built once a family is
    // present.
    if (f == null) { Text(if (loaded) "The DDB list for ${meta.title} is not in the downloaded library. Re-download the library." else "Loading…", Modifier.padding(16.dp), color = if (loaded) BtsAccents.orange.on(Bts.colors) else Bts.colors.textMuted); return }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ddbVersionItems(this, f, st, accent, st.input, showInput = true)
    }
}

/** Pack-scoped variant: loads the family for [packId]. */
@Composable
fun rememberPackDdb(packId: String): DdbLibrary.Family? {
    val ctx = LocalContext.current
    // Has no loaded flag, so callers get null both while loading and when the pack has no DDB
    // family. The load restarts when packId changes.
    return produceState<DdbLibrary.Family?>(null, packId) { value = withContext(Dispatchers.IO) { loadPackDdb(ctx, packId) } }.value
}

/** Shared version picker + DDB list items. The version resolves from the
 *  software code in the entered model, unless one was picked. */
fun ddbVersionItems(scope: LazyListScope, f: DdbLibrary.Family, st: DdbUiState, accent: Color, modelInput: String, showInput: Boolean) {
    val code = DdbLibrary.softwareCode(modelInput)
    val matched = DdbLibrary.match(f, code?.code)
    // A model key the family does not list becomes null, which turns off all per-model muting and
    // "not in" notes further down.
    val modelKey = DdbLibrary.modelKey(f.meta, modelInput)?.takeIf { it in f.meta.models }
    val id = st.setIdFor(code?.code)
    // The set is chosen in this order: the id from st.setIdFor, then the first set matching the
    // software code, then the family's last set. For example, a code that matches nothing with no
    // stored id falls through to the last set.
    val set = f.sets.find { it.id == id } ?: matched?.sets?.firstOrNull() ?: f.sets.lastOrNull() ?: return
    // Sets in this group get the check mark in the cross-version rows.
    val matchedIds = matched?.sets?.map { it.id }?.toSet() ?: emptySet()


    scope.item { Card(accent) { DdbVersionItemsCard(Bts.colors, f, showInput, st, accent, code, matched, modelKey, set, matchedIds) } }

    scope.item {
        Card(accent) { DdbVersionItemsContent(st, accent, set, Bts.colors, f) }
    }

    // A non-null value means the query parsed as a DDB number. That switches both modes into
    // number lookup instead of text search.
    val qNum = DdbLibrary.ddbNum(st.q)
    if (st.all) {
        // Cross-version search. Bare number → that DDB's text in every
        // version (flags where the host meaning moved); text → every
        // version using a DDB with that name (empty = not used there).
        if (qNum != null) {
            // This is the current version's name for the number, and each other version's name is
            // compared with it to flag a changed meaning.
            val h = set.atFor(qNum, modelKey).firstOrNull()?.name
            val rows = DdbLibrary.across(f, qNum, modelKey)
            // The "a" and "w" prefixes keep the keys of the two search kinds apart. Each row's set
            // id must be unique within the list.
            scope.items(rows.size, key = { "a" + rows[it].first.id }) { k ->
                val (s, e) = rows[k]; AcrossRow(s, e, s.id == set.id, s.id in matchedIds, h, modelKey, accent)
            }
        } else if (st.q.trim().length >= 2) {
            val rows = DdbLibrary.whereIs(f, st.q)
            scope.items(rows.size, key = { "w" + rows[it].first.id }) { k ->
                val (s, e) = rows[k]; WhereRow(s, e, s.id == set.id, s.id in matchedIds, accent)
            }
        } else scope.item(content = ddbSearchHint)
        // Returning here skips the per-version list, so only the cross-version rows appear.
        return
    }

    // Per-version read. Numeric query → the record(s) at that number;
    // text → filtered rows.
    val res = DdbLibrary.filter(set, st.q)
    if (qNum != null && res.isEmpty()) {
        scope.item {
            // An incomplete set gets the extra note, since the number may fall inside a block that
            // lists only its first and last rows.
            Warn("DDB $qNum is not used / not listed in ${set.title}" +
                (if (!set.complete) " (partial list - it may sit inside a block printed as first/last rows only)." else "."))
        }
    }
    // Several meanings → say which one applies, from the entered model.
    if (qNum != null && res.size > 1) {
        scope.item {
            // res.size is the count of meanings. Without a valid model key, the user is asked to
            // enter one.
            Warn("DDB $qNum has ${res.size} meanings in this software, depending on the relay model" +
                (modelKey?.let { " - $it's meaning is listed first." } ?: ". Enter the model number to see which applies."))
        }
    }
    // Text results are capped at 300 rows. Numeric lookups use atFor with the model key, which
    // puts the entered model's meaning first.
    val rows = if (qNum != null) set.atFor(qNum, modelKey) else res.take(300)
    scope.items(rows.size) { i ->
        val e = rows[i]
        // Orange info line when the entry isn't on the entered model.
        val applies = set.inModel(e, modelKey)
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 5.dp), verticalAlignment = Alignment.Top) {
            Text(e.n.toString(), Modifier.width(52.dp), color = accent, fontSize = 13.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
            Column(Modifier.weight(1f)) {
                Text(e.name.ifEmpty { "(no English text)" }, color = if (applies == false) Bts.colors.textMuted else Bts.colors.textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                if (e.desc.isNotEmpty()) Text(e.desc, color = Bts.colors.textSecondary, fontSize = 11.sp, lineHeight = 15.sp)
                val models = set.modelsOf(e)
                // Null parts are dropped before joining. If all three are absent the string is
                // empty and no info line is drawn.
                listOfNotNull(if (e.source.isNotEmpty()) e.source else null,
                    if (models.isNotEmpty()) models.joinToString("/") else null,
                    if (applies == false) "not in $modelKey" else null)
                    .joinToString("  ·  ").takeIf { it.isNotEmpty() }?.let { Text(it, color = if (applies == false) BtsAccents.orange.on(Bts.colors) else Bts.colors.textMuted, fontSize = 10.5.sp) }
                if (e.alt.isNotEmpty()) Text("Variant names: ${e.alt}", color = Bts.colors.textMuted, fontSize = 10.sp, lineHeight = 13.sp)
            }
        }
        HorizontalDivider(color = Bts.colors.border)
    }
    // For example, 450 text matches show 300 rows and then "First 300 of 450".
    if (res.size > 300) scope.item { Text("First 300 of ${res.size} - narrow the search.", color = Bts.colors.textMuted, fontSize = 11.sp) }
}

/** One DDB across versions (bare-number search). */
@Composable
private fun AcrossRow(set: DdbLibrary.DdbSet, entries: List<DdbLibrary.Entry>, current: Boolean, here: Boolean, hostName: String?, modelKey: String?, accent: Color) {
    // The current version is tinted and outlined in the accent colour. Every other version uses
    // the plain card colours.
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = if (current) Bts.colors.tint(accent) else Bts.colors.card, border = BorderStroke(1.dp, if (current) accent else Bts.colors.border)) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.width(92.dp)) {
                Text(set.label + if (here) " ✓" else "", color = accent, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                // Only the board text before the first comma is shown, or the whole text if it has
                // no comma.
                if (set.board.isNotEmpty()) Text(set.board.substringBefore(','), color = Bts.colors.textMuted, fontSize = 9.5.sp)
                // Anything from " (" onward is cut from the reference.
                Text(set.ref.substringBefore(" ("), color = Bts.colors.textMuted, fontSize = 9.5.sp, lineHeight = 12.sp)
            }
            Column(Modifier.weight(1f)) {
                // An empty list means the number is unused in a complete set but may simply be
                // unprinted in a partial one.
                if (entries.isEmpty()) Text(if (set.complete) "not used" else "not listed (partial list)", color = Bts.colors.textMuted, fontSize = 12.sp)
                entries.forEachIndexed { i, e ->
                    val diff = hostName != null && !e.name.equals(hostName, true)
                    // Muted when not on the entered model; orange when the name differs from the current version's.
                    val naHere = set.inModel(e, modelKey) == false
                    if (i > 0) Spacer(Modifier.height(4.dp))
                    // Muting outranks the orange change flag when both apply.
                    Text(e.name.ifEmpty { "(no English text)" }, color = if (naHere) Bts.colors.textMuted else if (diff) BtsAccents.orange.on(Bts.colors) else Bts.colors.textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                    // Only the first entry's description is shown, which keeps multi-meaning
                    // versions compact.
                    if (e.desc.isNotEmpty() && i == 0) Text(e.desc, color = Bts.colors.textSecondary, fontSize = 11.sp, lineHeight = 15.sp)
                    // Model tags appear only when a version has more than one meaning for the
                    // number.
                    if (entries.size > 1) set.modelsOf(e).let { if (it.isNotEmpty()) Text(it.joinToString("/"), color = Bts.colors.textMuted, fontSize = 10.sp) }
                }
            }
        }
    }
}

/** One text term across versions (non-numeric search). */
@Composable
private fun WhereRow(set: DdbLibrary.DdbSet, hits: List<DdbLibrary.Entry>, current: Boolean, here: Boolean, accent: Color) {
    // The highlighting rule is the same as in AcrossRow, but there is no reference line and no
    // per-model muting.
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = if (current) Bts.colors.tint(accent) else Bts.colors.card, border = BorderStroke(1.dp, if (current) accent else Bts.colors.border)) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.width(92.dp)) {
                Text(set.label + if (here) " ✓" else "", color = accent, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                if (set.board.isNotEmpty()) Text(set.board.substringBefore(','), color = Bts.colors.textMuted, fontSize = 9.5.sp)
            }
            Column(Modifier.weight(1f)) {
                // A complete set with no hits really lacks the term, whereas a partial set may
                // just not print it.
                if (hits.isEmpty()) Text(if (set.complete) "not in this version" else "not listed (partial list)", color = Bts.colors.textMuted, fontSize = 12.sp)
                // Each hit shows its DDB number and name. Names are shown even when empty, unlike
                // the "(no English text)" placeholder used elsewhere.
                hits.forEach { e -> Row { Text(e.n.toString(), Modifier.width(44.dp), color = accent, fontSize = 12.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold); Text(e.name, color = Bts.colors.textPrimary, fontSize = 12.sp) } }
            }
        }
    }
}
