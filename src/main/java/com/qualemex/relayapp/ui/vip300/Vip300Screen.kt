/*
 * Models the relay's front panel as switches and dials, each holding an index into a Vip300Logic
 * list. It turns the chosen values, a typed multiplier and a fault current into a trip time and
 * stage. The sensor index picks a sensor, and that sensor's range maps supply the Is, Ios and
 * minimum operating values for the selected range key. Once M parses, the equivalent TMS or the
 * definite time is shown. Once the fault current also parses,
 * Vip300Logic.calculateEffectiveTripTime gives the stage and time, formatted with num and secs
 * from the vip200 package.
 */
package com.qualemex.relayapp.ui.vip300

import androidx.compose.foundation.background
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.calculations.Vip300Logic
import com.qualemex.relayapp.ui.components.BtsAnimatedValue
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsResultStrip
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import com.qualemex.relayapp.ui.vip200.num
import com.qualemex.relayapp.ui.vip200.secs
import java.util.Locale

/**
 * VIP300 relay wizard: the dials drive Vip300Logic. Vip300Logic holds no list for its Int
 * multiplier M (time setting = dial value × M), so M is typed as a whole number, 1 by default.
 * Nothing is saved.
 */
@Composable
fun Vip300Screen(onBack: () -> Unit) {
    // Every dial and switch starts at index 0, its list's first entry.
    var sensorIndex by remember { mutableStateOf(0) }
    var rangeIndex by remember { mutableStateOf(0) }
    var isIndex by remember { mutableStateOf(0) }
    var iosIndex by remember { mutableStateOf(0) }
    var curveIndex by remember { mutableStateOf(0) }
    var dialIndex by remember { mutableStateOf(0) }
    var dtIndex by remember { mutableStateOf(0) }
    var highSetIndex by remember { mutableStateOf(0) }
    var highSetTimeIndex by remember { mutableStateOf(0) }
    var multiplierText by remember { mutableStateOf("1") }
    var faultCurrent by remember { mutableStateOf("") }

    val sensor = Vip300Logic.sensors[sensorIndex]
    // Both sensors key their ranges 2 and 4.
    val rangeKeys = sensor.isRanges.keys.toList()
    val rangeKey = rangeKeys[rangeIndex]
    // getValue throws when the key is missing, so iosRanges and minOperatingPhase must hold every
    // key that isRanges does.
    val isValues = sensor.isRanges.getValue(rangeKey)
    val iosValues = sensor.iosRanges.getValue(rangeKey)
    // pickup is the Is value in amps taken straight from the dial list, and it is passed to the
    // trip calculation as the pickup current.
    val pickup = isValues[isIndex]
    val curve = Vip300Logic.curveTypes[curveIndex]
    val dialValue = Vip300Logic.dialValues[dialIndex]
    // Anything but a whole number of at least 1 gives null, so "0", "-2", "1.5" and "" all show
    // the M hint.
    val multiplier = multiplierText.toIntOrNull()?.takeIf { it >= 1 }
    val minOperating = sensor.minOperatingPhase.getValue(rangeKey)
    val fault = faultCurrent.toDoubleOrNull()

    val colors = Bts.colors
    val amber = BtsAccents.amber.on(colors)
    val green = BtsAccents.green.on(colors)

    Scaffold(
        topBar = { ScreenHeader("VIP300", "Relay wizard", BtsIcons.vip300, BtsAccents.amber, onBack) },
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
            // The inner column is drawn on the panel background colour, which sets the dials apart
            // from the result card below.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(Vip300Colors.panelBackground, RoundedCornerShape(12.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Changing the sensor changes rangeKeys on the next pass, and rangeIndex then
                // picks from the new sensor's keys.
                ToggleSwitch("Sensor", Vip300Logic.sensors.map { it.name }, sensorIndex, { sensorIndex = it })
                ToggleSwitch("Range", rangeKeys.map { "$it" }, rangeIndex, { rangeIndex = it })
                Row(Modifier.fillMaxWidth()) {
                    // The Ios dial is only shown; iosIndex is not passed to the trip calculation
                    // below.
                    RotaryDial("Is", isValues, isIndex, { isIndex = it }, Modifier.weight(1f), "A", ::num)
                    RotaryDial("Ios", iosValues, iosIndex, { iosIndex = it }, Modifier.weight(1f), "A", ::num)
                }
                Row(Modifier.fillMaxWidth()) {
                    // Curves are String entries, and the text "DT" switches the time line to
                    // definite time.
                    RotaryDial("Curve", Vip300Logic.curveTypes, curveIndex, { curveIndex = it }, Modifier.weight(1f))
                    RotaryDial("Dial", Vip300Logic.dialValues, dialIndex, { dialIndex = it }, Modifier.weight(1f), format = ::num)
                }
                Row(Modifier.fillMaxWidth()) {
                    RotaryDial("DT pickup", Vip300Logic.dtMultipliers, dtIndex, { dtIndex = it }, Modifier.weight(1f), "× Is", ::num)
                    // This list mixes Double multiples with other entries. Only Doubles get the
                    // "×" suffix; the rest print with toString.
                    RotaryDial("High-set", Vip300Logic.highSetMultiples, highSetIndex, { highSetIndex = it }, Modifier.weight(1f),
                        format = { if (it is Double) num(it) + "×" else it.toString() })
                }
                // Every high-set time entry must be a Double, because the formatter casts with as
                // and would throw on any other type.
                RotaryDial("High-set time", Vip300Logic.highSetTimes, highSetTimeIndex, { highSetTimeIndex = it },
                    Modifier.fillMaxWidth(), "s", { num(it as Double) })
            }

            BtsSectionCard(title = "Fault current", icon = BtsIcons.vip300, accent = green) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The number keyboard suits an integer-only M, but the text is still checked
                    // by toIntOrNull.
                    BtsTextField(multiplierText, { multiplierText = it }, "Multiplier M", Modifier.weight(1f), amber, KeyboardType.Number)
                    BtsTextField(faultCurrent, { faultCurrent = it }, "Fault current I (A)", Modifier.weight(1.4f), green)
                }
                Spacer(Modifier.height(8.dp))
                // This needs only M and the dials, so the TMS or definite-time line appears before
                // a fault current is entered.
                if (multiplier != null) {
                    // It is computed on every pass but read only for curves other than DT, and a
                    // null result prints "—".
                    val tms = Vip300Logic.getActualTms(dialValue, multiplier, curve)
                    Text(
                        if (curve == "DT") "Definite time: ${secs(Vip300Logic.getDefiniteTime(dialValue, multiplier))}"
                        else "Equivalent TMS: ${tms?.let { String.format(Locale.US, "%.4f", it) } ?: "—"}",
                        color = colors.textSecondary, fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                }
                when {
                    multiplier == null -> BtsMissingInputHint("Enter a whole-number multiplier M of 1 or more")
                    fault == null -> BtsMissingInputHint("Enter a fault current")
                    else -> {
                        // The warning does not stop the calculation. A fault of 10 A against a 20
                        // A minimum shows both the warning and the stage and time.
                        if (fault < minOperating) {
                            Text(
                                "Below the minimum operating current of $minOperating A",
                                color = Vip300Colors.warningText, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Vip300Colors.warningBackground, RoundedCornerShape(8.dp))
                                    .padding(10.dp),
                            )
                            Spacer(Modifier.height(8.dp))
                        }
                        // The arguments go in this order: fault, pickup, dial value, M, curve, DT
                        // multiplier, high-set multiple, high-set time. The last three are looked
                        // up by index here rather than held as variables.
                        val (time, stage) = Vip300Logic.calculateEffectiveTripTime(
                            fault, pickup, dialValue, multiplier, curve,
                            Vip300Logic.dtMultipliers[dtIndex],
                            Vip300Logic.highSetMultiples[highSetIndex],
                            Vip300Logic.highSetTimes[highSetTimeIndex],
                        )
                        BtsResultStrip(green) {
                            Text("Stage: $stage", color = colors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                            BtsAnimatedValue(secs(time), green, 18.sp)
                        }
                    }
                }
            }
        }
    }
}

