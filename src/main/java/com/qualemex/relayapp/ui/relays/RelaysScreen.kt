/*
 * Builds a reference screen for two relays, chosen with a row of chips. The first card lists the
 * default setting values held in Vip200Logic or Vip300Logic. The second card builds a trip-time
 * table over Vip200Logic.standardTestMultiples. The first relay needs a curve and a positive t/T;
 * the second needs a curve, dial, DT pickup and a whole multiplier of at least 1. Each relay keeps
 * its own state, so switching between them keeps the other's choices.
 */
package com.qualemex.relayapp.ui.relays

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.Vip200Logic
import com.qualemex.relayapp.calculations.Vip300Logic
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import com.qualemex.relayapp.ui.vip200.ChoiceRow
import com.qualemex.relayapp.ui.vip200.num
import com.qualemex.relayapp.ui.vip200.secs
import java.util.Locale

/**
 * These names serve both as chip labels and as the values compared by the relay == "VIP200" checks
 * below, so renaming an entry means changing those checks too.
 */
private val relays = listOf("VIP200", "VIP300")

/**
 * Reference of what the relay logic holds: per relay its default setting lists and a trip-test
 * table at the standard test multiples (Vip200Logic's; Vip300Logic holds none of its own) for a
 * curve and setting the user picks. Times are per multiple of Is, so no pickup is asked for.
 */
@Composable
fun RelaysScreen(onBack: () -> Unit) {
    // Plain remember is used rather than rememberSaveable, so every choice on this screen resets
    // on a configuration change.
    var relay by remember { mutableStateOf(relays.first()) }
    var curve200 by remember { mutableStateOf(Vip200Logic.CurveType.SI) }
    var tOverT by remember { mutableStateOf("") }
    // first() throws on an empty list, so curveTypes, dialValues and dtMultipliers must each hold
    // at least one entry.
    var curve300 by remember { mutableStateOf(Vip300Logic.curveTypes.first()) }
    var dial300 by remember { mutableStateOf(Vip300Logic.dialValues.first()) }
    var dt300 by remember { mutableStateOf(Vip300Logic.dtMultipliers.first()) }
    // The multiplier starts as "1", so the second relay's table is filled straight away, while
    // tOverT starts empty and the first relay shows the hint until a value is typed.
    var multiplierText by remember { mutableStateOf("1") }

    val colors = Bts.colors
    val blue = BtsAccents.blue.on(colors)
    val cyan = BtsAccents.cyan.on(colors)

    Scaffold(
        topBar = { ScreenHeader("Relays", "Defaults & trip tests", BtsIcons.relays, BtsAccents.blue, onBack) },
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
            // Relay names are used as their own labels through the identity lambda.
            ChoiceRow(relays, relay, blue, { it }) { relay = it }

            BtsSectionCard(title = "$relay defaults", icon = Icons.Filled.Settings, accent = blue) {
                if (relay == "VIP200") {
                    Line("Inc base", Vip200Logic.incBaseOptions.joinToString(", ") { "$it A" })
                    Line("Curves (DIP code)", Vip200Logic.CurveType.validCurves.joinToString(", ") { "${it.displayName} ${it.code}" })
                    Line("High-set multiples (× Is)", Vip200Logic.highSetMultiples.joinToString(", ", transform = ::num))
                    Line("High-set time", "${num(Vip200Logic.HIGH_SET_TIME_MS)} ms")
                    Line("RM6 breaker time", "${num(Vip200Logic.RM6_BREAKER_TIME_MS)} ms")
                } else {
                    Line("Curves", Vip300Logic.curveTypes.joinToString(", "))
                    Line("Dial values", Vip300Logic.dialValues.joinToString(", ", transform = ::num))
                    Line("DT multipliers (× Is)", Vip300Logic.dtMultipliers.joinToString(", ", transform = ::num))
                    // Entries in highSetMultiples are not all typed as Double, so Double entries
                    // are formatted by num and any others print through their toString.
                    Line("High-set multiples (× Is)", Vip300Logic.highSetMultiples.joinToString(", ") { if (it is Double) num(it) else "$it" })
                    // Every entry of highSetTimes must be a Double, or the cast throws a
                    // ClassCastException.
                    Line("High-set times (s)", Vip300Logic.highSetTimes.joinToString(", ") { num(it as Double) })
                }
            }

            BtsSectionCard(title = "$relay trip test", icon = BtsIcons.relays, accent = cyan) {
                // Each entry is a multiple of Is and the time the relay's logic gives there.
                val rows: List<Pair<Double, Double?>>?
                if (relay == "VIP200") {
                    // The curve chips list only validCurves, so curve200 starts as SI and can only
                    // move among those entries.
                    ChoiceRow(Vip200Logic.CurveType.validCurves, curve200, cyan, { it.displayName }) { curve200 = it }
                    Spacer(Modifier.height(8.dp))
                    BtsTextField(tOverT, { tOverT = it }, "t/T", Modifier.fillMaxWidth(), cyan)
                    // takeIf rejects zero and negatives, so "0" or "-1" leaves t null, rows null
                    // and the hint showing.
                    val t = tOverT.toDoubleOrNull()?.takeIf { it > 0 }
                    // For each test multiple m, the call passes m, 1.0, the t/T value, the curve
                    // and that curve's low threshold from getLowThresholdForCurve. The time it
                    // returns may be null.
                    rows = t?.let {
                        Vip200Logic.standardTestMultiples.map { m ->
                            m to Vip200Logic.calculateTripTime(m, 1.0, t, curve200, Vip200Logic.getLowThresholdForCurve(curve200))
                        }
                    }
                } else {
                    ChoiceRow(Vip300Logic.curveTypes, curve300, cyan, { it }) { curve300 = it }
                    Spacer(Modifier.height(8.dp))
                    Text("Dial", color = colors.textSecondary, fontSize = 12.sp)
                    ChoiceRow(Vip300Logic.dialValues, dial300, cyan, ::num) { dial300 = it }
                    Spacer(Modifier.height(8.dp))
                    Text("DT pickup (× Is)", color = colors.textSecondary, fontSize = 12.sp)
                    ChoiceRow(Vip300Logic.dtMultipliers, dt300, cyan, ::num) { dt300 = it }
                    Spacer(Modifier.height(8.dp))
                    BtsTextField(multiplierText, { multiplierText = it }, "Multiplier M", Modifier.fillMaxWidth(), cyan, KeyboardType.Number)
                    // toIntOrNull rejects decimals such as "1.5", and takeIf rejects 0 and
                    // negatives; either case leaves rows null.
                    val multiplier = multiplierText.toIntOrNull()?.takeIf { it >= 1 }
                    rows = multiplier?.let {
                        // The second relay's table also takes its rows from
                        // Vip200Logic.standardTestMultiples, passing m, 1.0, dial, multiplier,
                        // curve and DT pickup to Vip300Logic.calculateTripTime.
                        Vip200Logic.standardTestMultiples.map { m ->
                            m to Vip300Logic.calculateTripTime(m, 1.0, dial300, multiplier, curve300, dt300)
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                // rows is null exactly when the current relay's input is missing or rejected, and
                // the hint text is chosen to match that relay's input.
                if (rows == null) {
                    BtsMissingInputHint(if (relay == "VIP200") "Enter t/T" else "Enter a whole-number multiplier M of 1 or more")
                } else {
                    // The header uses the same weight(1f) split as the data rows, so the two
                    // columns line up.
                    Row(Modifier.fillMaxWidth()) {
                        listOf("× Is", "Trip time").forEach {
                            Text(it, color = cyan, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        }
                    }
                    // Rows alternate backgrounds: even indices use card and odd indices use
                    // cardAlt. Each Pair is destructured into the multiple and its nullable time.
                    rows.forEachIndexed { i, (m, time) ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .background(if (i % 2 == 0) colors.card else colors.cardAlt)
                                .padding(vertical = 6.dp),
                        ) {
                            // The nullable time goes straight to secs, so how a missing time is
                            // shown is decided there.
                            listOf("${num(m)}×", secs(time)).forEach {
                                Text(it, color = colors.textPrimary, fontSize = 12.sp, modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a label above a bold value, with 8 dp bottom padding to separate successive entries in the
 * defaults card.
 */
@Composable
private fun Line(label: String, value: String) {
    Column(Modifier.padding(bottom = 8.dp)) {
        Text(label, color = Bts.colors.textSecondary, fontSize = 12.sp)
        Text(value, color = Bts.colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

