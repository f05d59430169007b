/*
 * Draws the time-setting part of an IDMT curve card inside a caller's column. For a definite-time
 * curve it shows one seconds field; for other curves it shows a dial entry field with a TMS /
 * T-at-10×Is mode switch, a result strip, preset chips and a note panel. All editable state sits
 * in MutableState holders owned by the caller, which this code reads and writes directly, so
 * typing, switching and chip taps reach the caller through recomposition. The tms and equivalentT
 * values arrive already computed and are only displayed here.
 */
package com.qualemex.relayapp.ui.idmt

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.CurveType
import com.qualemex.relayapp.calculations.IdmtCurves
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.btsSwitchColors
import com.qualemex.relayapp.ui.theme.BtsColors
import java.util.Locale

/**
 * green accents TMS entry and schneider accents T-at-10×Is entry. The caller passes tms and
 * equivalentT, so they reflect whatever it derived from timeSettingValue and the mode flag.
 */
@Composable
internal fun ColumnScope.TimeSettingSection(
    green: Color,
    schneider: Color,
    colors: BtsColors,
    selectedCurve: MutableState<CurveType>,
    definiteTime: MutableState<String>,
    timeSettingValue: MutableState<String>,
    useSchneiderTMode: MutableState<Boolean>,
    tms: Double,
    equivalentT: Double?,
) {
    // A definite-time curve has no dial setting, so only the seconds field appears. It writes to
    // definiteTime, not timeSettingValue, so each text survives a change of curve.
    if (selectedCurve.value == CurveType.DEFINITE_TIME) {
        // ── DT mode: show time setting text field ────────────
        BtsTextField(
            value = definiteTime.value,
            onValueChange = { definiteTime.value = it },
            label = "Definite Time (s)",
            modifier = Modifier.fillMaxWidth(),
            accent = green
        )
    } else {
        // ── Dial/TMS row with Schneider toggle ──────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One string holds either a TMS or a T in seconds, depending on useSchneiderTMode. The
            // raw text is stored unparsed, and the label and accent follow the flag.
            BtsTextField(
                value = timeSettingValue.value,
                onValueChange = { timeSettingValue.value = it },
                label = if (useSchneiderTMode.value) "T at 10×Is (s)" else "TMS (0.025 - 1.2)",
                modifier = Modifier.weight(1f),
                accent = if (useSchneiderTMode.value) schneider else green
            )

            // Schneider toggle
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Entry Mode", color = colors.textSecondary, fontSize = 12.sp)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        "TMS",
                        color = if (!useSchneiderTMode.value) green else colors.textMuted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The flag is written last, after any conversion, so the field text and the
                    // mode change in the same callback.
                    Switch(
                        checked = useSchneiderTMode.value,
                        onCheckedChange = { newVal ->
                            // Convert the entered value to the other entry mode before switching
                            val existing = timeSettingValue.value.toDoubleOrNull()
                            if (existing != null && existing > 0) {
                                // The conversion uses the currently selected curve. For example,
                                // "0.1" entered as TMS becomes tmsToSchneiderT(0.1, curve) when
                                // switched on. Text that is empty, non-numeric, zero or negative
                                // is left untouched, and the mode still flips.
                                val converted = if (newVal)
                                    IdmtCurves.tmsToSchneiderT(existing, selectedCurve.value)
                                else
                                    IdmtCurves.schneiderTToTms(existing, selectedCurve.value)
                                // If the converter returns null, the old number stays in the field
                                // and is then read under the new mode's meaning.
                                if (converted != null)
                                    timeSettingValue.value = String.format(Locale.US, "%.4f", converted)
                            }
                            useSchneiderTMode.value = newVal
                        },
                        colors = btsSwitchColors(if (useSchneiderTMode.value) schneider else green)
                    )
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("10x Is", color = if (useSchneiderTMode.value) schneider else colors.textMuted,
                            fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("Schneider Sepam etc.",
                            color = colors.textMuted,
                            fontSize = 9.sp, lineHeight = 10.sp,
                            modifier = Modifier.widthIn(max = 66.dp),
                            textAlign = TextAlign.Center)
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))

        // The strip always shows TMS. In T mode it adds the equivalent T, but it falls back to
        // "Entry: TMS" when equivalentT is null, even while T mode is on.
        BtsResultStrip(
            accent = if (useSchneiderTMode.value) schneider else green,
            content = {
                Text("TMS = ${String.format(Locale.US, "%.4f", tms)}",
                    color = green, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                if (useSchneiderTMode.value && equivalentT != null) {
                    Text("T at 10×Is = ${String.format(Locale.US, "%.4f", equivalentT)} s",
                        color = schneider, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                } else {
                    Text("Entry: TMS", color = colors.textSecondary, fontSize = 11.sp)
                }
            }
        )

        Spacer(Modifier.height(8.dp))
        // The heading follows the same flag as the preset list below it.
        Text(
            if (useSchneiderTMode.value) "Common T Values:" else "Common TMS Values:",
            color = colors.textSecondary, fontSize = 11.sp
        )

        Spacer(Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both lists have five entries. So switching modes keeps the number of
            // animateColorAsState calls inside the loop the same, and their state slots stay in
            // step.
            val presets = if (useSchneiderTMode.value) listOf("0.5", "1.0", "1.5", "2.0", "3.0")
                else listOf("0.1", "0.2", "0.3", "0.4", "0.5")
            val chipAccent = if (useSchneiderTMode.value) schneider else green
            presets.forEach { value ->
                val isSelected = timeSettingValue.value == value
                val chipBg    by animateColorAsState(if (isSelected) chipAccent.copy(alpha = 0.3f) else colors.cardAlt, label = "chipBg")
                val chipText  by animateColorAsState(if (isSelected) chipAccent else colors.textSecondary, label = "chipText")
                // Keyed on the preset text, so each chip keeps one lambda across recompositions. A
                // tap stores that text verbatim, replacing whatever was typed.
                val onChipClick = remember(value) { { timeSettingValue.value = value } }
                Surface(
                    onClick = onChipClick,
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(6.dp)),
                    shape = RoundedCornerShape(6.dp),
                    color = chipBg
                ) {
                    Text(
                        value,
                        color = chipText,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(vertical = 6.dp).fillMaxWidth(),
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
            }
        }

        // ── Schneider T details panel (only in Schneider T mode) ──
        AnimatedVisibility(
            visible = useSchneiderTMode.value,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // This panel is visible only in T mode and expands or collapses with the switch. It
            // holds static explanatory text and no inputs.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(colors.cardAlt)
                    .border(0.5.dp, schneider.copy(alpha = 0.25f), RoundedCornerShape(8.dp))
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text("Schneider T Entry", color = schneider, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text(
                    "T is the operating time at 10×Is; the TMS is derived from it for the selected curve.",
                    color = colors.textMuted, fontSize = 10.sp
                )
            }
        }
    }
}
