/*
 * Builds the picker card's contents: a manufacturer dropdown over every archive maker, and, once a
 * maker is chosen, a type dropdown headed by an "All" option, plus chips for see-also names that
 * exist in the archive. Choices leave only through onMaker and onType. The caller keeps the chosen
 * maker and typeKey and passes them back in, so the type box shows whatever typeKey currently
 * holds. With no maker, a hint text takes the place of the type section.
 */
package com.qualemex.relayapp.ui.neders

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.BtsColors

/**
 * Manufacturer and type dropdown pickers, plus see-also chips for the chosen manufacturer.
 */
@Composable
internal fun MainPaneMakerContent(
    maker: Neders.Maker?,
    accent: Color,
    archive: Neders.Archive,
    onMaker: (String) -> Unit,
    onType: (String) -> Unit,
    colors: BtsColors,
    typeKey: String?,
) {
    Column(Modifier.padding(12.dp)) {
        // Manufacturer dropdown.
        SearchDropdown(
            "Manufacturer", maker?.name ?: "",
            accent,
            archive.makers.map { mk ->
                val recs = mk.types.flatMap { it.recs }
                // Each maker option uses its name as both key and title, with a pluralised
                // subtitle; for example, count 1 and 3 types gives "1 record · 3 types". Its
                // restricted count covers the records flattened from all of the maker's types.
                Opt(
                    mk.name, mk.name,
                    "${mk.count} record${if (mk.count == 1) "" else "s"} · " +
                        "${mk.types.size} type${if (mk.types.size == 1) "" else "s"}",
                    archive.restrictedCount(recs),
                )
            },
            onMaker,
        )
        Spacer(Modifier.height(8.dp))
        if (maker != null) {
            // Type dropdown — the maker's catalogued types plus "All".
            val allOpt = Opt(
                "*", "All ${maker.name} types",
                "${maker.count} record${if (maker.count == 1) "" else "s"}",
                archive.restrictedCount(maker.types.flatMap { it.recs }),
            )
            // allOpt, keyed "*", comes first, and each catalogued type follows, keyed by
            // Neders.typeKey, the same key the flagged-type chips pass to onType.
            val typeOpts = listOf(allOpt) + maker.types.map { t ->
                Opt(
                    Neders.typeKey(t), t.model,
                    "${t.category} · ${t.recs.size} record${if (t.recs.size == 1) "" else "s"}",
                    archive.restrictedCount(t.recs),
                )
            }
            // When typeKey is null or matches no option, the box shows an empty string; a typeKey
            // of "*" shows the "All" title.
            val typeValue = typeOpts.firstOrNull { it.key == typeKey }?.title ?: ""
            SearchDropdown(
                "Type", typeValue, accent,
                typeOpts, onType,
            )
            // See-also names for this manufacturer; hidden when the archive lists none.
            val seeAlso = archive.seeAlso[maker.name]?.takeIf { it.isNotEmpty() }
            if (seeAlso != null) {
                Spacer(Modifier.height(8.dp))
                Text(
                    "See also (same lineage, different nameplate):",
                    color = colors.textMuted, fontSize = 10.5.sp,
                )
                Row(
                    Modifier.horizontalScroll(rememberScrollState()).padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only show names that actually appear in this registry.
                    val registered = archive.makers.map { it.name }.toSet()
                    // Unregistered names are dropped, so if none of them are registered, the
                    // header still appears above an empty row; tapping a chip selects that
                    // manufacturer through onMaker.
                    seeAlso.filter { it in registered }.forEach { other ->
                        Chip(other, false, accent, { onMaker(other) })
                    }
                }
            }
        } else {
            Text(
                "Pick the manufacturer from the nameplate, then the type. Type in either box to filter the list.",
                color = colors.textMuted, fontSize = 11.sp,
            )
        }
    }
}
