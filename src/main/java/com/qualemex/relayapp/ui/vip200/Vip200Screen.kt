/*
 * Collects the relay settings and a fault current as text, turns them into amps and times on each
 * recomposition, and asks Vip200Logic for a trip time and stage. The Settings card edits the
 * remembered state. The Fault current card shows one result once Is, t/T and the fault current are
 * all valid. The Injection test card lists the trip at each standard multiple of Is once Is and
 * t/T are valid. Every derived value is recomputed from the state at the top on each pass. The
 * format helpers num and secs are also used by Vip300Screen.
 */
package com.qualemex.relayapp.ui.vip200

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.Vip200Logic
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.components.btsSwitchColors
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import java.util.Locale

/**
 * VIP200 relay wizard: the settings drive Vip200Logic. Is, the fault current and the injection
 * currents are all in the same amperes (Is = Is/Inc × Inc). Nothing is saved.
 */
@Composable
fun Vip200Screen(onBack: () -> Unit) {
    // Choice values start at their first option and text fields start empty, so the result cards
    // open showing hints.
    var inc by remember { mutableStateOf(Vip200Logic.incBaseOptions.first()) }
    var isOverInc by remember { mutableStateOf("") }
    var iosOverInc by remember { mutableStateOf("") }
    // SI is the curve CurveType.fromCode falls back to.
    var curve by remember { mutableStateOf(Vip200Logic.CurveType.SI) }
    var tOverT by remember { mutableStateOf("") }
    var highSetOn by remember { mutableStateOf(false) }
    var highSetMultiple by remember { mutableStateOf(Vip200Logic.highSetMultiples.first()) }
    var faultCurrent by remember { mutableStateOf("") }

    // This is null when the text does not parse or the computed Is is zero or below, as with "0"
    // or "abc". A null Is hides both the result and the injection table.
    val isAmps = isOverInc.toDoubleOrNull()?.let { Vip200Logic.calculateIs(it, inc) }?.takeIf { it > 0 }
    // Ios is only displayed, so it is not checked for being positive and never reaches the trip
    // calculation.
    val iosAmps = iosOverInc.toDoubleOrNull()?.let { Vip200Logic.calculateIos(it, inc) }
    // t/T must be a positive number; "0" or "-1" leaves t null.
    val t = tOverT.toDoubleOrNull()?.takeIf { it > 0 }
    // It depends only on the curve and is shown under the t/T field as the multiple of Is where
    // pickup starts.
    val lowThreshold = Vip200Logic.getLowThresholdForCurve(curve)
    val fault = faultCurrent.toDoubleOrNull()
    // Call this only after isAmps and t have been checked non-null, or the !! throws; both call
    // sites sit in branches that have done this check. It returns the trip time, where null means
    // no trip, and the stage text.
    fun effective(current: Double) = Vip200Logic.calculateEffectiveTripTime(
        current, isAmps!!, t!!, curve, lowThreshold, highSetMultiple, highSetOn,
    )

    val colors = Bts.colors
    val amber = BtsAccents.amber.on(colors)
    val green = BtsAccents.green.on(colors)
    val cyan = BtsAccents.cyan.on(colors)

    Scaffold(
        topBar = { ScreenHeader("VIP200", "Relay wizard", BtsIcons.vip200, BtsAccents.amber, onBack) },
        containerColor = colors.background,
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            BtsSectionCard(title = "Settings", icon = Icons.Filled.Settings, accent = amber) {
                Label("Inc base (A)")
                ChoiceRow(Vip200Logic.incBaseOptions, inc, amber, { "$it A" }) { inc = it }
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    BtsTextField(isOverInc, { isOverInc = it }, "Is/Inc", Modifier.weight(1f), amber)
                    BtsTextField(iosOverInc, { iosOverInc = it }, "Ios/Inc", Modifier.weight(1f), amber)
                }
                Spacer(Modifier.height(8.dp))
                BtsResultStrip(amber) {
                    Text("Is = ${isAmps?.let(::amps) ?: "—"}", color = colors.textPrimary, fontSize = 13.sp)
                    Text("Ios = ${iosAmps?.let(::amps) ?: "—"}", color = colors.textPrimary, fontSize = 13.sp)
                }
                Spacer(Modifier.height(12.dp))
                Label("Curve")
                ChoiceRow(Vip200Logic.CurveType.validCurves, curve, amber, { it.displayName }) { curve = it }
                Spacer(Modifier.height(8.dp))
                DipCode(curve.code)
                Spacer(Modifier.height(8.dp))
                BtsTextField(tOverT, { tOverT = it }, "t/T", Modifier.fillMaxWidth(), amber)
                Text(
                    "Pickup starts at ${num(lowThreshold)} × Is",
                    color = colors.textMuted, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp),
                )
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Label("High-set", Modifier.weight(1f))
                    // The high-set multiple stays selectable while the switch is off. Both the
                    // flag and the multiple are passed to every calculation.
                    Switch(checked = highSetOn, onCheckedChange = { highSetOn = it }, colors = btsSwitchColors(amber))
                }
                ChoiceRow(Vip200Logic.highSetMultiples, highSetMultiple, amber, { "${num(it)}×" }) { highSetMultiple = it }
            }

            BtsSectionCard(title = "Fault current", icon = BtsIcons.vip200, accent = green) {
                BtsTextField(faultCurrent, { faultCurrent = it }, "Fault current I (A)", Modifier.fillMaxWidth(), green)
                Spacer(Modifier.height(8.dp))
                // The branches are tried in order, so only the first missing input is named: Is,
                // then t/T, then the fault current.
                when {
                    isAmps == null -> BtsMissingInputHint("Enter Is/Inc")
                    t == null -> BtsMissingInputHint("Enter t/T")
                    fault == null -> BtsMissingInputHint("Enter a fault current")
                    else -> {
                        val (time, stage) = effective(fault)
                        BtsResultStrip(green) {
                            Text("Stage: $stage", color = colors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                            BtsAnimatedValue(secs(time), green, 18.sp)
                        }
                        // isAmps is smart-cast to non-null here. The high-set current is Is ×
                        // multiple, so 100 A with a multiple of 8 shows 800.0 A.
                        if (highSetOn) {
                            Text(
                                "High-set at ${amps(isAmps * highSetMultiple)}: ${num(Vip200Logic.HIGH_SET_TIME_MS)} ms",
                                color = colors.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp),
                            )
                        }
                        // With no trip there is no time to add the breaker time to, so the
                        // clearance line is left out.
                        if (time != null) {
                            // The relay's time plus the RM6 breaker's own opening time.
                            Text(
                                "Clearance with RM6 breaker (+${num(Vip200Logic.RM6_BREAKER_TIME_MS)} ms): " +
                                    secs(time + Vip200Logic.RM6_BREAKER_TIME_MS / 1000),
                                color = colors.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp),
                            )
                        }
                    }
                }
            }

            BtsSectionCard(title = "Injection test", icon = BtsIcons.vip200, accent = cyan) {
                // The table needs Is and t/T but not a fault current, so it fills in before a
                // fault is entered.
                if (isAmps == null || t == null) {
                    BtsMissingInputHint("Enter Is/Inc and t/T")
                } else {
                    Row(Modifier.fillMaxWidth()) {
                        listOf("× Is", "Inject", "Trip time", "Stage").forEach {
                            Text(it, color = cyan, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        }
                    }
                    // Each row injects m × Is, so with Is = 50 A a multiple of 2 injects 100.0 A.
                    // Rows alternate between the card and cardAlt backgrounds by even and odd
                    // index.
                    Vip200Logic.standardTestMultiples.forEachIndexed { i, m ->
                        val (time, stage) = effective(m * isAmps)
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .background(if (i % 2 == 0) colors.card else colors.cardAlt)
                                .padding(vertical = 6.dp),
                        ) {
                            listOf("${num(m)}×", amps(m * isAmps), secs(time), stage).forEach {
                                Text(it, color = colors.textPrimary, fontSize = 12.sp, modifier = Modifier.weight(1f))
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // This figure comes from t/T and the curve alone, so it does not change with
                    // Inc or Is/Inc.
                    Text(
                        "t at 10 × Is: ${secs(Vip200Logic.calculateTimeAt10Is(t, curve))}",
                        color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/** The curve's DIP code as three switches on the relay's panel colours, bit weights 4, 2, 1. */
@Composable
private fun DipCode(code: Int) {
    // A switch is up when its bit is set: code 5 (binary 101) shows 4 and 1 up and 2 down. Only
    // the low three bits are drawn, so any higher bits do not show.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Vip200Colors.panelBackground)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("DIP code $code", color = Vip200Colors.labelText, fontSize = 12.sp, modifier = Modifier.weight(1f))
        listOf(4, 2, 1).forEach { bit ->
            val on = (code and bit) != 0
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(horizontal = 4.dp)) {
                Box(
                    Modifier
                        .size(width = 14.dp, height = 26.dp)
                        .background(Vip200Colors.dipSwitchRed, RoundedCornerShape(2.dp))
                        .padding(2.dp),
                    contentAlignment = if (on) Alignment.TopCenter else Alignment.BottomCenter,
                ) {
                    // The knob sits at the top of the red body when on and at the bottom when off.
                    Box(Modifier.size(10.dp).background(if (on) Vip200Colors.switchOn else Vip200Colors.switchOff))
                }
                Text("$bit", color = Vip200Colors.labelText, fontSize = 9.sp)
            }
        }
    }
}

@Composable
private fun Label(text: String, modifier: Modifier = Modifier) {
    Text(text, color = Bts.colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = modifier.padding(bottom = 6.dp))
}

/**
 * The chips scroll sideways instead of wrapping. A chip is highlighted when its option equals
 * selected by ==, so duplicate options are all highlighted together.
 */
@Composable
internal fun <T> ChoiceRow(options: List<T>, selected: T, accent: Color, text: (T) -> String, onPick: (T) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option -> Chip(text(option), option == selected, accent) { onPick(option) } }
    }
}

/**
 * A selected chip uses the accent for its tint, border and text; the others use cardAlt, the
 * border colour and textSecondary.
 */
@Composable
private fun Chip(label: String, selected: Boolean, accent: Color, onClick: () -> Unit) {
    val c = Bts.colors
    Surface(
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp), color = if (selected) c.tint(accent) else c.cardAlt,
        border = BorderStroke(1.dp, if (selected) accent else c.border),
    ) {
        Text(
            label, modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = if (selected) accent else c.textSecondary, fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * Only a trailing ".0" is removed: 2.0 gives "2", 1.5 stays "1.5", and a value that prints in
 * exponent form, such as 1.0E7, is left as it is.
 */
internal fun num(v: Double): String = v.toString().removeSuffix(".0")

/**
 * Locale.US keeps the decimal point a dot whatever the device locale. One decimal is shown, so
 * 12.34 gives "12.3 A".
 */
private fun amps(v: Double): String = String.format(Locale.US, "%.1f A", v)

/**
 * Null means no trip and prints "No trip". Times get three decimals, so 0.1 gives "0.100 s".
 */
internal fun secs(v: Double?): String = v?.let { String.format(Locale.US, "%.3f s", it) } ?: "No trip"
