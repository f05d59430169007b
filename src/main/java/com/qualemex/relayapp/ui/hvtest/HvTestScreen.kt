/*
 * Builds the HV test lookup screen: a tab row picks the test kind, and a scrolling column below
 * shows the pickers and result cards for that tab. All selections live in remembered state in
 * HvTestScreen and are passed down, and the pickers write back through callbacks. Every card reads
 * held table rows and formats each figure through kv, so a missing figure shows NOT_GIVEN. One
 * voltage label is shared by every voltage picker. voltagePicker both draws a dropdown and returns
 * the row it resolves, so the card below it always gets a row from the same table.
 */
package com.qualemex.relayapp.ui.hvtest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.components.ResultRow
import com.qualemex.relayapp.ui.components.ScreenHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons

/**
 * HV test-voltage lookup: tabs over [TestTab]; the cables tab picks a [VlfStandard], the plant tabs
 * one of [plantDnos]. Each table's figures are shown as held; where no table is held the screen
 * says the figures are not given.
 */
@Composable
fun HvTestScreen(onBack: () -> Unit, onVidar: () -> Unit) {
    // The tab is kept as a TestTab value, and its ordinal drives both the selected index and the
    // indicator. This holds because the tabs are built from TestTab.entries in that same order.
    var tab by remember { mutableStateOf(TestTab.CABLES) }
    var standard by remember { mutableStateOf(VlfStandard.NPG) }
    // The standard starts at VlfStandard.NPG and the other pickers at their list's first entry.
    // All of these survive tab switches because they are held here, above the tab content.
    var dno by remember { mutableStateOf(plantDnos.first()) }
    var cableType by remember { mutableStateOf(CableType.entries.first()) }
    var purpose by remember { mutableStateOf(TestPurpose.entries.first()) }
    var kind by remember { mutableStateOf(TransformerKind.entries.first()) }
    // The nominal voltage is kept as its label, so it carries over between tables that hold it.
    var voltage by remember { mutableStateOf("11 kV") }
    // The IEEE voltage is kept as raw text so that partial input such as "11." can be typed; it is
    // parsed only when the card is built.
    var ieeeKv by remember { mutableStateOf("11") }

    val colors = Bts.colors
    val red = BtsAccents.red.on(colors)
    val blue = BtsAccents.blue.on(colors)

    Scaffold(
        containerColor = colors.background,
        topBar = { ScreenHeader("HV Test", "Voltage lookup", BtsIcons.hvTest, BtsAccents.red, onBack) },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            TabRow(
                selectedTabIndex = tab.ordinal,
                containerColor = colors.card,
                contentColor = colors.textPrimary,
                indicator = { tabPositions ->
                    TabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffset(tabPositions[tab.ordinal]), color = red)
                },
            ) {
                // The selected tab's label is red and bold, and the rest are secondary colour at
                // normal weight, so the active tab is marked by its label as well as by the
                // indicator.
                TestTab.entries.forEach { t ->
                    Tab(selected = tab == t, onClick = { tab = t }, text = {
                        Text(t.displayName, color = if (tab == t) red else colors.textSecondary,
                            fontWeight = if (tab == t) FontWeight.Bold else FontWeight.Normal, fontSize = 14.sp)
                    })
                }
            }
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Only the selected tab's branch is composed; the other tabs' pickers leave the
                // composition but keep their values, since those are held above.
                when (tab) {
                    TestTab.CABLES -> {
                        // Changing the standard swaps the whole branch below but keeps the shared
                        // voltage label. The new table selects that voltage when it has the same
                        // label, else it shows its first row.
                        Picker("Standard / DNO", VlfStandard.entries, standard, blue, { it.displayName }) { standard = it }
                        // Standards without a branch here fall to NoTableCard, which names the
                        // standard and its schedule.
                        when (standard) {
                            VlfStandard.NPG -> {
                                Picker("Cable type", CableType.entries, cableType, blue, { it.displayName }) { cableType = it }
                                // The cable type chooses which of the two tables feeds the voltage
                                // picker; the returned row then feeds the card together with the
                                // chosen purpose.
                                val row = voltagePicker(if (cableType == CableType.PILC) npgCablePilc else npgCableXlpe,
                                    voltage, blue, { it.label }) { voltage = it }
                                Picker("Purpose", TestPurpose.entries, purpose, blue, { it.displayName }) { purpose = it }
                                NpgCableCard(row, purpose)
                            }
                            VlfStandard.UKPN -> {
                                Picker("Cable type", CableType.entries, cableType, blue, { it.displayName }) { cableType = it }
                                // The voltage list joins the fault-location rows' labels with the
                                // EHV rows formatted as "<kV> kV", e.g. voltageKv 132 gives "132
                                // kV". UkpnCableCards matches on that same format to tell the two
                                // groups apart.
                                val labels = ukpnFaultLocMax.map { it.label } + ukpnEhvCables.map { "${it.voltageKv} kV" }
                                UkpnCableCards(voltagePicker(labels, voltage, blue, { it }) { voltage = it }, cableType)
                            }
                            VlfStandard.SPEN -> {
                                // There is no cable type picker here: the row alone supplies the
                                // belted and screened figures, and the purpose scales them.
                                val row = voltagePicker(spenCableTests, voltage, blue, { it.label }) { voltage = it }
                                Picker("Purpose", TestPurpose.entries, purpose, blue, { it.displayName }) { purpose = it }
                                SpenCableCards(row, purpose)
                            }
                            VlfStandard.ENWL -> {
                                val row = voltagePicker(enwlCableTests, voltage, blue, { it.label }) { voltage = it }
                                Picker("Purpose", TestPurpose.entries, purpose, blue, { it.displayName }) { purpose = it }
                                EnwlCableCards(row, purpose)
                            }
                            VlfStandard.IEEE -> {
                                BtsTextField(ieeeKv, { ieeeKv = it }, "System voltage (kV)",
                                    modifier = Modifier.fillMaxWidth(), accent = blue)
                                Picker("Purpose", TestPurpose.entries, purpose, blue, { it.displayName }) { purpose = it }
                                // A comma is taken as the decimal mark, so "11,5" parses as 11.5.
                                // Blank or non-numeric text gives null, which IeeeCard answers
                                // with an input prompt.
                                IeeeCard(ieeeKv.replace(',', '.').toDoubleOrNull(), purpose)
                            }
                            else -> NoTableCard(standard, "cable")
                        }
                    }
                    TestTab.SWITCHGEAR -> {
                        // The switchgear and transformer tabs share one DNO choice, so it carries
                        // over when moving between them.
                        Picker("DNO", plantDnos, dno, blue, { it.displayName }) { dno = it }
                        // The card draws its own voltage picker and writes picks back into the
                        // shared label.
                        SwitchgearCards(dno, voltage, blue) { voltage = it }
                        // The vacuum breaker card follows the DNO cards whatever DNO is picked;
                        // its button only calls onVidar and leaves navigation to the caller.
                        BtsSectionCard("Vacuum Circuit Breakers", BtsIcons.hvTest, red) {
                            Text("VIDAR DC integrity test of the vacuum interrupters.",
                                color = colors.textSecondary, fontSize = 13.sp)
                            Spacer(Modifier.size(12.dp))
                            Button(
                                onClick = onVidar,
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = red, contentColor = colors.onBrand),
                            ) {
                                // The icon has a null content description, so screen readers rely
                                // on the "Open VIDAR" text alone.
                                Text("Open VIDAR", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.width(8.dp))
                                Icon(Icons.AutoMirrored.Filled.ArrowForward, null, modifier = Modifier.size(16.dp))
                            }
                        }
                    }
                    TestTab.TRANSFORMERS -> {
                        Picker("DNO", plantDnos, dno, blue, { it.displayName }) { dno = it }
                        // Transformer kind and DNO together choose the table used in
                        // TransformerCards.
                        Picker("Transformer", TransformerKind.entries, kind, blue, { it.displayName }) { kind = it }
                        TransformerCards(dno, kind, voltage, blue) { voltage = it }
                    }
                }
                // Trailing space keeps the last card off the bottom edge of the scroll.
                Spacer(Modifier.size(16.dp))
            }
        }
    }
}

// ─── Pickers ──────────────────────────────────────────────────────────────────

@Composable
private fun <T> Picker(label: String, options: List<T>, selected: T, accent: Color, name: (T) -> String, onSelect: (T) -> Unit) {
    // Options are shown by name and passed to the dropdown by index. A selected value missing from
    // options falls back to showing index 0, and a pick maps the index back to its option before
    // onSelect is called.
    VidarDropdown(label, options.map(name), options.indexOf(selected).coerceAtLeast(0), accent) { onSelect(options[it]) }
}

/** Picks the row whose label is [voltage], else the first row, and returns it. */
@Composable
private fun <T> voltagePicker(rows: List<T>, voltage: String, accent: Color, label: (T) -> String, onSelect: (String) -> Unit): T {
    val labels = rows.map(label)
    // The same label list finds the index and maps a pick back to a label, so the state stores a
    // label rather than a row. Example: with labels "6.6 kV" and "11 kV" and voltage "33 kV",
    // indexOf gives -1, which is coerced to 0. The first row is then shown and returned, while the
    // stored label stays "33 kV" until the user picks.
    val i = labels.indexOf(voltage).coerceAtLeast(0)
    VidarDropdown("Nominal voltage", labels, i, accent) { onSelect(labels[it]) }
    return rows[i]
}

// ─── Cards ────────────────────────────────────────────────────────────────────

private fun kv(v: Double?, unit: String, factor: Double = 1.0): String =
    v?.let { "${kvStr(it * factor)} $unit" } ?: NOT_GIVEN

/**
 * Result figures use the red accent and the HV test icon; InfoCard below uses cyan and the info
 * icon for fixed notes and missing-table messages.
 */
@Composable
private fun ResultCard(title: String, content: @Composable ColumnScope.() -> Unit) =
    BtsSectionCard(title, BtsIcons.hvTest, BtsAccents.red.on(Bts.colors), content = content)

@Composable
private fun InfoCard(title: String, content: @Composable ColumnScope.() -> Unit) =
    BtsSectionCard(title, Icons.Default.Info, BtsAccents.cyan.on(Bts.colors), content = content)

@Composable
private fun ColumnScope.FactorRow(purpose: TestPurpose) {
    // The factor row is left out only when the factor is exactly 1.0, that is, when the figures
    // are shown unscaled.
    if (purpose.factor != 1.0) ResultRow("Purpose factor", "× ${purpose.factor} (${purpose.displayName})")
}

@Composable
private fun NoTableCard(dno: VlfStandard, what: String) {
    // The card's title is the standard's display name and its last line the standard's docName, so
    // each unheld table still names its schedule.
    InfoCard(dno.displayName) {
        Text("No $what test table is held here: figures not given.",
            color = Bts.colors.textSecondary, fontSize = 13.sp)
        Text("Schedule: ${dno.docName}", color = Bts.colors.textMuted, fontSize = 12.sp)
    }
}

@Composable
private fun NpgCableCard(row: NpgCableTest, purpose: TestPurpose) {
    // Every figure passes through kv with the purpose factor. A null figure shows NOT_GIVEN;
    // otherwise kv shows kvStr of the figure times the factor, followed by the unit. For example,
    // a held 10.0 with a factor of 0.8 would show kvStr(8.0) then "kV DC".
    val f = purpose.factor
    ResultCard("NPG ${row.label}") {
        ResultRow("DC test", kv(row.dcTestKv, "kV DC", f), highlighted = true)
        // Duration always shows as not given, as the row holds no duration.
        ResultRow("Duration", NOT_GIVEN)
        ResultRow("Source", row.dcSource)
        // The VLF and AC power-frequency rows appear only when the row holds a VLF rms figure; the
        // peak and AC figures inside may still be null and then show as not given.
        if (row.vlfRmsKv != null) {
            ResultRow("VLF", "${kv(row.vlfRmsKv, "kV rms", f)} / ${kv(row.vlfPeakKv, "kV peak", f)}")
            ResultRow("AC PF", kv(row.acPfKvRms, "kV rms", f))
            row.acPfSource?.let { ResultRow("AC source", it) }
        }
        FactorRow(purpose)
    }
}

@Composable
private fun UkpnCableCards(label: String, cableType: CableType) {
    // A label in an EHV row's "<kV> kV" form selects the EHV card; any other label is taken as a
    // fault-location row's label.
    val ehv = ukpnEhvCables.find { "${it.voltageKv} kV" == label }
    if (ehv == null) {
        ResultCard("UKPN $label") {
            // The MV branch shows one fixed test voltage whatever the label. Only the
            // fault-location maximum depends on the label, and a label with no matching row shows
            // not given.
            ResultRow("Test voltage", "${kvStr(UKPN_MV_CABLE_TEST_KV)} kV DC", highlighted = true)
            ResultRow("Fault location max", kv(ukpnFaultLocMax.find { it.label == label }?.maxKv, "kV"))
            ResultRow("Source", VlfStandard.UKPN.docName)
        }
        InfoCard("UKPN MV Cables (Table 5-3)") {
            ResultRow("New cables", "5kV DC · 1 min", highlighted = true)
            ResultRow("Max leakage", "10 mA")
            ResultRow("Return to service", "5kV (20/22 & 33 kV only)")
            ResultRow("Source", "ECP 11-0006 v13.0 Table 5-3")
        }
    } else {
        ResultCard("UKPN $label") {
            // The cable type picks which figures show: PILC shows the fluid-filled rows, and any
            // other type shows the XLPE rows.
            if (cableType == CableType.PILC) {
                ResultRow("Fluid filled, new", kv(ehv.fluidNewDcKv, "kV DC"), highlighted = true)
                ResultRow("Fluid filled, older (min)", kv(ehv.fluidOldMinDcKv, "kV DC"))
            } else {
                ResultRow("XLPE, new", kv(ehv.xlpeNewAcKv, "kV AC"), highlighted = true)
                ResultRow("XLPE, < 20 years", kv(ehv.xlpeUnder20yrAcKv, "kV AC"))
                ResultRow("XLPE, > 20 years", kv(ehv.xlpeOver20yrAcKv, "kV AC"))
            }
            ResultRow("Duration", NOT_GIVEN)
            ResultRow("Source", VlfStandard.UKPN.docName)
        }
        // The extra card shows only for the row whose voltageKv is exactly 132.
        if (ehv.voltageKv == 132) {
            InfoCard("UKPN 132 kV Cables (Table 5-8)") {
                ResultRow("New cables", "10kV DC · 1 min", highlighted = true)
                ResultRow("Max leakage", "10 mA")
                ResultRow("Return to service", "5kV (132 kV)")
                ResultRow("Source", "ECP 11-0006 v13.0 Table 5-8")
            }
        }
    }
}

@Composable
private fun SpenCableCards(row: SpenCableTest, purpose: TestPurpose) {
    val f = purpose.factor
    // The combined figures come from a second table joined on the label. With no match, both
    // combined rows show not given, while the factor still applies to the other rows.
    val combined = spenCombinedTests.find { it.label == row.label }
    ResultCard("SPEN ${row.label}") {
        ResultRow("Belted, ph–ph", kv(row.beltedPpKv, "kV", f))
        ResultRow("Belted, ph–E", kv(row.beltedPeKv, "kV", f))
        ResultRow("Screened, ph–E", kv(row.screenedPeKv, "kV", f), highlighted = true)
        ResultRow("Combined, ph–ph", kv(combined?.ppKv, "kV", f))
        ResultRow("Combined, ph–E", kv(combined?.peKv, "kV", f))
        ResultRow("Duration", NOT_GIVEN)
        ResultRow("Source", VlfStandard.SPEN.docName)
        FactorRow(purpose)
    }
    // The screen wire card is fixed text that depends on neither the row nor the purpose.
    InfoCard("Screen Wires") {
        ResultRow("Test", "5kV IR · 1 min")
        ResultRow("Application", "Copper screen wires to earth electrode")
        ResultRow("When", "After laying/backfill, before jointing")
        ResultRow("Source", "SUB-02-613 §11.2.2")
    }
}

@Composable
private fun EnwlCableCards(row: EnwlCableTest, purpose: TestPurpose) {
    val f = purpose.factor
    ResultCard("ENWL ${row.label}") {
        ResultRow("Core–core", kv(row.coreCoreKv, "kV", f))
        ResultRow("Core–earth", kv(row.coreEarthKv, "kV", f), highlighted = true)
        // The method text is shown as held, without scaling.
        ResultRow("Method", row.notes)
        ResultRow("Source", VlfStandard.ENWL.docName)
        FactorRow(purpose)
    }
    InfoCard("ENWL Cables (CP319 / ER C55)") {
        ResultRow("New cables", "10kV DC · 1 min", highlighted = true)
        ResultRow("Maintenance", "5kV DC · 1 min")
        ResultRow("Source", "CP319 i3 / ENA ER C55/6 (2022)")
    }
}

@Composable
private fun IeeeCard(operatingKv: Double?, purpose: TestPurpose) {
    // Null means the text did not parse, so only the input hint shows and no card is drawn.
    if (operatingKv == null) {
        BtsMissingInputHint("Enter the system voltage in kV")
        return
    }
    // ieeeClassFor maps the typed operating voltage to a class row; when it returns null, a
    // message card is shown instead of figures.
    val row = ieeeClassFor(operatingKv)
    if (row == null) {
        InfoCard(VlfStandard.IEEE.displayName) {
            Text("No IEEE 400.2 voltage class in the table above 132 kV: figures not given.",
                color = Bts.colors.textSecondary, fontSize = 13.sp)
        }
        return
    }
    // All three levels show whatever the purpose; the purpose only moves the highlight.
    // Installation highlights the first row, commissioning the second, and any other purpose the
    // maintenance row. No purpose factor is applied here.
    ResultCard("IEEE ${row.classKv} kV class") {
        ResultRow("Installation", "${kvStr(row.installationKvRms)} kV rms / ${kvStr(row.installationKvPeak)} kV peak",
            highlighted = purpose == TestPurpose.INSTALLATION)
        ResultRow("Acceptance", "${kvStr(row.acceptanceKvRms)} kV rms / ${kvStr(row.acceptanceKvPeak)} kV peak",
            highlighted = purpose == TestPurpose.COMMISSIONING)
        ResultRow("Maintenance", "${kvStr(row.maintenanceKvRms)} kV rms / ${kvStr(row.maintenanceKvPeak)} kV peak",
            highlighted = purpose != TestPurpose.INSTALLATION && purpose != TestPurpose.COMMISSIONING)
        ResultRow("Duration", NOT_GIVEN)
        ResultRow("Source", "${VlfStandard.IEEE.displayName}, ${VlfStandard.IEEE.docName}")
    }
}

@Composable
private fun SwitchgearCards(dno: VlfStandard, voltage: String, accent: Color, onVoltage: (String) -> Unit) {
    // Only three DNOs have switchgear tables; any other falls to NoTableCard and draws no voltage
    // picker.
    when (dno) {
        VlfStandard.NPG -> {
            // These rows are labelled from systemVoltageKv in the "<kV> kV" form, so a label
            // carried over from another table matches only when kvStr renders the number the same
            // way.
            val row = voltagePicker(switchgearData, voltage, accent, { "${kvStr(it.systemVoltageKv)} kV" }, onVoltage)
            ResultCard("NPG ${kvStr(row.systemVoltageKv)} kV Switchgear") {
                ResultRow("Rated voltage", kv(row.ratedVoltageKv, "kV"))
                ResultRow("DC test", kv(row.dcTestKv, "kV DC"), highlighted = true)
                ResultRow("AC test", kv(row.acTestKvRms, "kV rms"))
                ResultRow("Source", dno.docName)
            }
            // The IR pass thresholds are constants and are shown the same for every voltage row.
            InfoCard("IR Pass") {
                ResultRow("Isolatable, ph–ph", SwitchgearIrPass.ISOLATABLE_PH_PH)
                ResultRow("Isolatable, ph–E", SwitchgearIrPass.ISOLATABLE_PH_E)
                ResultRow("Isolatable, all in", SwitchgearIrPass.ISOLATABLE_ALL_IN)
                ResultRow("Non-isolatable, ph–ph", SwitchgearIrPass.NON_ISOLATABLE_PH_PH)
                ResultRow("Non-isolatable, ph–E", SwitchgearIrPass.NON_ISOLATABLE_PH_E)
                ResultRow("Non-isolatable, all in", SwitchgearIrPass.NON_ISOLATABLE_ALL_IN)
            }
        }
        VlfStandard.UKPN -> {
            val row = voltagePicker(ukpnSwitchgear, voltage, accent, { it.label }, onVoltage)
            ResultCard("UKPN ${row.label} Switchgear") {
                ResultRow("New installation", kv(row.newKvRms, "kV rms"), highlighted = true)
                ResultRow("Existing", kv(row.existingKvRms, "kV rms"))
                ResultRow("Source", dno.docName)
            }
            InfoCard("Insulation Resistance") {
                ResultRow("Test Voltage", "5kV DC")
                ResultRow("When", "Before and after AC test")
                ResultRow("Source", "ECP 11-0006 v13.0 §6")
            }
        }
        VlfStandard.SPEN -> {
            val row = voltagePicker(spenSwitchgear, voltage, accent, { it.label }, onVoltage)
            ResultCard("SPEN ${row.label} Switchgear") {
                ResultRow("New", kv(row.newKvRms, "kV rms"))
                ResultRow("In service", kv(row.inServiceKvRms, "kV rms"), highlighted = true)
                ResultRow("Source", dno.docName)
            }
        }
        else -> NoTableCard(dno, "switchgear")
    }
}

@Composable
private fun TransformerCards(dno: VlfStandard, kind: TransformerKind, voltage: String, accent: Color, onVoltage: (String) -> Unit) {
    // Branch order matters: the ground-mounted case must come before the plain NPG case, which
    // catches every other NPG kind and reads the instrument transformer table.
    when {
        dno == VlfStandard.NPG && kind == TransformerKind.GROUND_MOUNTED -> {
            val row = voltagePicker(transformerGmtData, voltage, accent, { "${kvStr(it.voltageKv)} kV" }, onVoltage)
            ResultCard("NPG ${kvStr(row.voltageKv)} kV ${kind.displayName}") {
                ResultRow("DC overvoltage test", kv(row.dcOvTestKv, "kV DC"), highlighted = true)
                ResultRow("AC overvoltage test", kv(row.acOvTestKv, "kV"))
                ResultRow("IR pass", TRANSFORMER_IR_PASS)
                ResultRow("Source", dno.docName)
            }
            InfoCard("LV Winding") {
                ResultRow("Test Voltage", "500V DC", highlighted = true)
                ResultRow("Application", "LV winding to earth")
                ResultRow("Source", "NSP §3.9.2 / §3.4.3.2")
            }
        }
        dno == VlfStandard.NPG -> {
            val row = voltagePicker(instrumentTxData, voltage, accent, { "${kvStr(it.voltageKv)} kV" }, onVoltage)
            ResultCard("NPG ${kvStr(row.voltageKv)} kV ${kind.displayName}") {
                ResultRow("HV AC test", kv(row.hvAcKvRms, "kV rms"), highlighted = true)
                ResultRow("Source", dno.docName)
            }
        }
        // Only the instrument kind has a card for this DNO, and that card has no voltage picker.
        dno == VlfStandard.SPEN && kind == TransformerKind.INSTRUMENT -> {
            InfoCard("SPEN ${kind.displayName}") {
                ResultRow("Secondary winding", "500V IR · 1 min", highlighted = true)
                ResultRow("Source", "SUB-02-613 Issue 2")
            }
        }
        else -> NoTableCard(dno, "${kind.displayName} transformer")
    }
}
