package com.qualemex.relayapp.ui.transformer

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.components.BtsSectionCard
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsColors
import kotlinx.coroutines.launch

/**
 * Vector group verification: restores the saved selection and inputs, keeps them saved,
 * and shows the selected group's conditions one page at a time.
 */
@Composable
fun VectorGroupContent() {
    val context = LocalContext.current
    // Remembered so the preferences object is fetched once per composition rather than on every
    // recomposition; every key used below lives in this one file.
    val prefs = remember { context.getSharedPreferences("bts_vectorgroup", Context.MODE_PRIVATE) }

    // A saved name that no longer matches an enum constant makes valueOf throw, runCatching turns
    // that into null, and the category falls back to DELTA_STAR, as it does when nothing was
    // saved.
    var selectedCategory by remember {
        mutableStateOf(
            prefs.getString("category", null)
                ?.let { runCatching { VectorGroupCategory.valueOf(it) }.getOrNull() }
                ?: VectorGroupCategory.DELTA_STAR
        )
    }
    var selectedGroupName by remember {
        mutableStateOf(
            prefs.getString("groupName", null)
                ?: vectorGroupTestDataList.firstOrNull { it.category == selectedCategory }?.vectorGroup
        )
    }
    // Saved inputs are stored as "key\tvalue" lines
    var inputs by remember {
        // Only lines that split into exactly two parts are kept, so an empty saved string yields
        // an empty map. A line such as "1_0\t" gives a key with an empty value. If a key repeats,
        // toMap keeps the last value.
        mutableStateOf<Map<String, String>>(
            prefs.getString("inputs", null)
                ?.split("\n")
                ?.mapNotNull { line ->
                    line.split("\t").takeIf { it.size == 2 }?.let { it[0] to it[1] }
                }
                ?.toMap()
                ?: emptyMap()
        )
    }
    // Key of the field that last gained focus, passed to WindingDiagram; null means no field is
    // highlighted.
    var focusedKey by remember { mutableStateOf<String?>(null) }

    // Recomputed on every recomposition from the category, so it always matches the category
    // shown.
    val groupsInCategory = vectorGroupTestDataList.filter { it.category == selectedCategory }
    // Falls back to the category's first group when the saved or current name is not in this
    // category; it is null only when the category has no groups.
    val selectedGroup = groupsInCategory.firstOrNull { it.vectorGroup == selectedGroupName }
        ?: groupsInCategory.firstOrNull()

    // Reset group, inputs and focus when the category really changes
    var lastCategory by remember { mutableStateOf(selectedCategory) }
    // This effect also runs on first composition. The comparison with lastCategory keeps that
    // first run from wiping the restored group and inputs, because both values start equal.
    LaunchedEffect(selectedCategory) {
        if (lastCategory != selectedCategory) {
            lastCategory = selectedCategory
            // Picks the first group of the new category, or null if it has none. Changing
            // selectedGroupName also triggers the group effect below, which clears the same state
            // again with no further effect.
            selectedGroupName = vectorGroupTestDataList
                .filter { it.category == selectedCategory }
                .firstOrNull()?.vectorGroup
            // Inputs are keyed only by condition number and index, so values from another group
            // would otherwise land in the new group's fields.
            inputs = emptyMap()
            focusedKey = null
        }
    }

    // Reset inputs and focus when the group really changes
    var lastGroupName by remember { mutableStateOf(selectedGroupName) }
    // Uses the same guard as the category effect, so a restored group name does not clear restored
    // inputs on first launch.
    LaunchedEffect(selectedGroupName) {
        if (lastGroupName != selectedGroupName) {
            lastGroupName = selectedGroupName
            inputs = emptyMap()
            focusedKey = null
        }
    }

    // Runs on first composition and after any change to the three keys, rewriting all of them.
    // apply() writes in the background. Passing a null group name to putString removes that key.
    // The tab and newline separators cannot clash with stored values, because the field filter
    // admits only digits and a dot.
    LaunchedEffect(selectedCategory, selectedGroupName, inputs) {
        prefs.edit()
            .putString("category", selectedCategory.name)
            .putString("groupName", selectedGroupName)
            .putString("inputs", inputs.entries.joinToString("\n") { "${it.key}\t${it.value}" })
            .apply()
    }

    val c = Bts.colors
    val blue = BtsAccents.blue.on(c)
    val green = BtsAccents.green.on(c)
    val red = BtsAccents.red.on(c)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Tapping the chip already selected sets the same value, which does not change the state,
        // so nothing is reset.
        CategorySelector(selectedCategory) { selectedCategory = it }

        // The group row is shown only when there is more than one group to choose from.
        if (groupsInCategory.size > 1) {
            GroupSelector(groupsInCategory, selectedGroup) { selectedGroupName = it.vectorGroup }
        }

        if (selectedGroup != null) {
            GroupInfoHeader(selectedGroup)
            SetupCard(selectedGroup)

            // Page count is read through a lambda, so it follows the selected group. Later lines
            // index conditions directly, so a selected group needs at least one condition.
            val pagerState = rememberPagerState(pageCount = { selectedGroup.conditions.size })
            val scope = rememberCoroutineScope()

            // Returns the pager to the first condition when the group changes; on first
            // composition it also runs and leaves the pager on page 0.
            LaunchedEffect(selectedGroupName) {
                pagerState.scrollToPage(0)
            }
            // Clears the diagram highlight whenever the visible page changes, because the focused
            // field may belong to another card.
            LaunchedEffect(pagerState.currentPage) {
                focusedKey = null
            }

            // After switching to a group with fewer conditions, currentPage can still point past
            // the end until scrollToPage(0) runs. For example, page 3 with a new group of 2
            // conditions gives min(3, 1) = 1.
            val currentIndex = pagerState.currentPage.coerceAtMost(selectedGroup.conditions.size - 1)
            WindingDiagram(selectedGroup, inputs, focusedKey, currentIndex)

            val currentCondition = selectedGroup.conditions[currentIndex]
            // One value per measurement of the visible condition; a missing, blank or lone "."
            // entry becomes null.
            val currentValues = currentCondition.measurements.indices.map { i ->
                inputs["${currentCondition.conditionNumber}_$i"]?.toDoubleOrNull()
            }
            // Comparing with true makes an incomplete (null) result count as not passed, which
            // hides the Next button.
            val currentPassed = evaluateCondition(currentValues, currentCondition.passCriteria) == true
            // Uses the raw page rather than the clamped index, so the Next button is hidden while
            // currentPage is past the end.
            val isLast = pagerState.currentPage >= selectedGroup.conditions.size - 1

            // Every page edits the same inputs map; each edit replaces the map, which triggers the
            // save effect and recolours the dots.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(380.dp)
            ) { page ->
                ConditionCard(
                    condition = selectedGroup.conditions[page],
                    inputs = inputs,
                    onInputChange = { key, value -> inputs = inputs + (key to value) },
                    onFieldFocused = { focusedKey = it }
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shown 1-based; page 0 of 4 reads "Condition 1 of 4".
                Text(
                    "Condition ${pagerState.currentPage + 1} of ${selectedGroup.conditions.size}",
                    color = c.textSecondary,
                    fontSize = 12.sp
                )

                // Page dots coloured by each condition's result
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each dot evaluates its own condition from the shared inputs, in condition
                    // order.
                    selectedGroup.conditions.forEachIndexed { i, condition ->
                        val values = condition.measurements.indices.map { j ->
                            inputs["${condition.conditionNumber}_$j"]?.toDoubleOrNull()
                        }
                        val result = evaluateCondition(values, condition.passCriteria)
                        // The current page is always blue, whatever its result. Other pages show
                        // green for pass, red for fail and faded grey while incomplete. With three
                        // conditions, page 0 shown and only condition 2 passing, the dots read
                        // blue, green, grey.
                        val dotColor = when {
                            i == pagerState.currentPage -> blue
                            result == true -> green
                            result == false -> red
                            else -> c.textSecondary.copy(alpha = 0.3f)
                        }
                        // The current dot is drawn larger; tapping any dot animates the pager to
                        // that condition.
                        Box(
                            modifier = Modifier
                                .size(if (i == pagerState.currentPage) 10.dp else 8.dp)
                                .clip(RoundedCornerShape(50))
                                .background(dotColor)
                                .clickable { scope.launch { pagerState.animateScrollToPage(i) } }
                        )
                    }
                }

                // Next is offered only once the visible condition passes and more pages follow, so
                // the user moves forward only past a passing condition.
                if (currentPassed && !isLast) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(c.tint(green))
                            .clickable {
                                // The page is read when the tap happens, not when this was
                                // composed.
                                scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                            }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Next", color = green, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.width(4.dp))
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowForward,
                                contentDescription = "Next condition",
                                modifier = Modifier.size(16.dp),
                                tint = green
                            )
                        }
                    }
                } else {
                    // Stands in for the Next button so the SpaceBetween row still has a right-hand
                    // child and the dots stay between the label and this space.
                    Spacer(Modifier.width(72.dp))
                }
            }

            // Evaluates every condition of the group, not only the visible one, for the overall
            // verdict below.
            val results = selectedGroup.conditions.map { condition ->
                val values = condition.measurements.indices.map { j ->
                    inputs["${condition.conditionNumber}_$j"]?.toDoubleOrNull()
                }
                evaluateCondition(values, condition.passCriteria)
            }
            // The hint names the first incomplete condition in order. Results [true, null, false]
            // point to index 1 and show that condition's number.
            if (results.any { it == null }) {
                BtsMissingInputHint(
                    "Enter all measurements for condition " +
                        "${selectedGroup.conditions[results.indexOfFirst { it == null }].conditionNumber}" +
                        " to confirm the vector group"
                )
            } else {
                // Shown only when every condition has a result; the group is confirmed only if all
                // of them passed, so a single fail gives the not confirmed card.
                OverallResultCard(results.all { it == true })
            }

            // The note card appears only when the group defines an alternate connection text.
            if (selectedGroup.alternateConnection.isNotEmpty()) {
                NotesCard(selectedGroup.alternateConnection)
            }

            // Always shown for a selected group, after the verdict and any note.
            SafetyNotesCard()
        }

        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Draws one chip per enum entry in declaration order inside a row that scrolls sideways. Colour
 * changes animate, and tapping a chip reports its category to the caller.
 */
@Composable
private fun CategorySelector(
    category: VectorGroupCategory,
    onCategoryChange: (VectorGroupCategory) -> Unit,
) {
    val colors = Bts.colors
    val brandBlue = BtsAccents.blue.on(colors)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each chip has its own two animated colours, so the old and new chips fade at the same
        // time.
        VectorGroupCategory.entries.forEach { cat ->
            val isSelected = cat == category
            val chipBg by animateColorAsState(
                if (isSelected) colors.tint(brandBlue) else colors.cardAlt,
                label = "categoryChipBg"
            )
            val chipText by animateColorAsState(
                if (isSelected) brandBlue else colors.textSecondary,
                label = "categoryChipText"
            )
            // Order matters: the clip bounds the background and the border, and padding comes
            // after clickable so the whole padded chip responds to taps.
            val chipModifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(chipBg)
                .then(if (isSelected) Modifier.border(1.5.dp, brandBlue, RoundedCornerShape(8.dp)) else Modifier)
                .clickable { onCategoryChange(cat) }
                .padding(horizontal = 14.dp, vertical = 10.dp)
            Box(
                modifier = chipModifier,
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = cat.displayName,
                    color = chipText,
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// GROUP SELECTOR ROW
//
// Renders a horizontal row of segment pills; the selected one gets a tinted
// accent background and a bold accent-coloured label.
// Colour changes are animated.
// ---------------------------------------------------------------------------
@Composable
private fun GroupSelector(
    groups            : List<VectorGroupTestData>,
    selected          : VectorGroupTestData?,
    onSelect          : (VectorGroupTestData) -> Unit
) {
    // The selection is matched by vectorGroup name, so a null selection highlights no segment.
    val colors      = Bts.colors
    val accentColor = BtsAccents.green.on(colors)

    Row(
        modifier              = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        // Segment container background
        Row(
            modifier          = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(colors.cardAlt)
                .border(1.dp, colors.border, RoundedCornerShape(8.dp)),
            horizontalArrangement = Arrangement.Start
        ) {
            // Segments keep the list order given by the caller, which is the order they have in
            // vectorGroupTestDataList.
            groups.forEach { group ->
                val isSelected = group.vectorGroup == selected?.vectorGroup

                val bgColor by animateColorAsState(
                    targetValue   = if (isSelected) colors.tint(accentColor) else Color.Transparent,
                    label         = "groupSegBg"
                )
                val textColor by animateColorAsState(
                    targetValue   = if (isSelected) accentColor else colors.textSecondary,
                    label         = "groupSegText"
                )

                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(bgColor)
                        .clickable { onSelect(group) }
                        .padding(horizontal = 24.dp, vertical = 10.dp)
                ) {
                    Text(
                        text       = group.vectorGroup,
                        color      = textColor,
                        fontSize   = 15.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }
}

// Card holding a group's name, its winding labels and its phase shift.
@Composable
private fun GroupInfoHeader(data: VectorGroupTestData) {
    // Shows the group name on the left and its phase angle badge on the right.
    val bts = Bts.colors
    val orange = BtsAccents.orange.on(bts)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = bts.card),
        border = BorderStroke(1.dp, bts.border)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    data.vectorGroup,
                    color = bts.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    "HV: ${data.primaryConnection}  |  LV: ${data.secondaryConnection}",
                    color = bts.textSecondary,
                    fontSize = 13.sp
                )
            }
            Box(
                modifier = Modifier
                    .background(bts.tint(orange), RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                // Combines the clock angle in degrees with its clock position, both taken straight
                // from the group data.
                Text(
                    "${data.clockAngle}° (${data.clockPosition} o'clock)",
                    color = orange,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// SetupCard: a titled section card that lists each setup instruction as a
// numbered row.

@Composable
private fun SetupCard(group: VectorGroupTestData) {
    // Steps are listed in stored order and numbered from 1.
    val ext = Bts.colors
    val orange = BtsAccents.orange.on(ext)
    val textPri = ext.textPrimary
    BtsSectionCard("Test Setup", Icons.Default.Info, orange) {
        // Each step gets a round orange badge with its 1-based position, followed by the
        // instruction text.
        group.testSetupSteps.forEachIndexed { index, instruction ->
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier.size(24.dp).background(ext.tint(orange), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        (index + 1).toString(),
                        color = orange,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.width(12.dp))
                Text(instruction, color = textPri, fontSize = 14.sp)
            }
        }
    }
}

// Card that shows one test condition: its measurement inputs, and a pass or fail
// state once every input has a value.
@Composable
private fun ConditionCard(
    condition: TestCondition,
    inputs: Map<String, String>,
    onInputChange: (String, String) -> Unit,
    onFieldFocused: (String) -> Unit
) {
    // Pass and fail colours are used for the border, the header badge and the criteria panel
    // alike.
    val colors = Bts.colors
    val blue = BtsAccents.blue.on(colors)
    val green = BtsAccents.green.on(colors)
    val red = BtsAccents.red.on(colors)

    // Gather measurements and compute result
    val values: List<Double?> = condition.measurements.mapIndexed { idx, _ ->
        inputs["${condition.conditionNumber}_$idx"]?.toDoubleOrNull()
    }
    // evaluateCondition is called only when every measurement has a number; otherwise the card
    // treats the condition as pending.
    val allFilled = values.all { it != null }
    val conditionPass: Boolean? = if (allFilled) evaluateCondition(values, condition.passCriteria) else null

    // Card border color based on pass/fail
    val borderStroke: BorderStroke = when (conditionPass) {
        true -> BorderStroke(2.dp, green)
        false -> BorderStroke(2.dp, red)
        null -> BorderStroke(1.dp, colors.border)
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        border = borderStroke
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .background(colors.tint(blue), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Text(
                        "Condition ${condition.conditionNumber}",
                        color = blue, fontSize = 13.sp, fontWeight = FontWeight.Bold
                    )
                }

                // Pass/Fail badge
                if (conditionPass != null) {
                    val passColor = if (conditionPass) green else red
                    val passText = if (conditionPass) "PASS" else "FAIL"
                    Row(
                        modifier = Modifier
                            .background(colors.tint(passColor), RoundedCornerShape(8.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = if (conditionPass) Icons.Default.CheckCircle else Icons.Default.Cancel,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = passColor
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            passText,
                            color = passColor, fontSize = 13.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            Text(
                "Measure voltage between:",
                color = colors.textSecondary, fontSize = 13.sp
            )

            Spacer(Modifier.height(8.dp))

            // Keys here must match the "conditionNumber_index" keys read by the main screen, or
            // the dots and verdict would not see these values.
            condition.measurements.forEachIndexed { idx, measurement ->
                val inputKey = "${condition.conditionNumber}_$idx"
                // A field with no stored value shows empty, so its "0.0" placeholder appears.
                val inputValue = inputs[inputKey] ?: ""

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "${idx + 1}. ${measurement.description}",
                            color = colors.textPrimary, fontSize = 13.sp
                        )
                        Text(
                            measurement.symbol,
                            color = blue, fontSize = 12.sp
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    // A rejected edit is simply not passed on, so the field keeps its previous
                    // text.
                    OutlinedTextField(
                        value = inputValue,
                        onValueChange = { v ->
                            // Accept only empty input or a plain decimal number
                            if (v.isEmpty() || v.matches(Regex("^\\d*\\.?\\d*$"))) {
                                onInputChange(inputKey, v)
                            }
                        },
                        modifier = Modifier
                            .width(100.dp)
                            .onFocusChanged { if (it.isFocused) onFieldFocused(inputKey) },
                        textStyle = TextStyle(fontSize = 14.sp),
                        placeholder = {
                            Text("0.0", color = colors.textSecondary, fontSize = 14.sp)
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = colors.textPrimary,
                            unfocusedTextColor = colors.textPrimary,
                            cursorColor = blue,
                            focusedBorderColor = blue,
                            unfocusedBorderColor = colors.border
                        )
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Criteria summary + result
            val criteriaBg = when (conditionPass) {
                true -> colors.tint(green)
                false -> colors.tint(red)
                null -> green.copy(alpha = if (colors.isDark) 0.08f else 0.05f)
            }
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = criteriaBg
            ) {
                // Pass and fail show a result line above the criteria summary; a pending condition
                // shows only the criteria, labelled as pass criteria.
                when (conditionPass) {
                    true -> {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.CheckCircle, null, Modifier.size(16.dp), tint = green)
                                Spacer(Modifier.width(6.dp))
                                Text("PASS", color = green, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            }
                            Spacer(Modifier.height(6.dp))
                            Text(
                                condition.criteriaSummary,
                                color = colors.textSecondary,
                                fontSize = 12.sp
                            )
                        }
                    }
                    false -> {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Cancel, null, Modifier.size(16.dp), tint = red)
                                Spacer(Modifier.width(6.dp))
                                Text("FAIL", color = red, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            }
                            Spacer(Modifier.height(6.dp))
                            Text(
                                condition.criteriaSummary,
                                color = colors.textSecondary,
                                fontSize = 12.sp
                            )
                        }
                    }
                    null -> {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(
                                "Pass criteria: ${condition.criteriaSummary}",
                                color = green, fontSize = 12.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The one flag picks the colour, the icon and the wording together.
 */
@Composable
private fun OverallResultCard(allPassed: Boolean) {
    val colors = Bts.colors
    val passColor = BtsAccents.green.on(colors)
    val failColor = BtsAccents.red.on(colors)
    val resultColor = if (allPassed) passColor else failColor
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.tint(resultColor)),
        border = BorderStroke(2.dp, resultColor)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                if (allPassed) Icons.Default.CheckCircle else Icons.Default.Cancel,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = resultColor
            )
            Spacer(Modifier.width(12.dp))
            Text(
                if (allPassed) "VECTOR GROUP CONFIRMED" else "VECTOR GROUP NOT CONFIRMED",
                color = resultColor, fontSize = 16.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Shows free text under an info icon on an orange tint, without a border.
 */
@Composable
private fun NotesCard(notes: String) {
    val colors = Bts.colors
    val orange = BtsAccents.orange.on(colors)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.tint(orange))
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Icon(Icons.Default.Info, contentDescription = null, modifier = Modifier.size(18.dp),
                tint = orange)
            Spacer(Modifier.width(8.dp))
            Text(notes, color = Bts.colors.textPrimary, fontSize = 13.sp)
        }
    }
}

/**
 * Shows a fixed pair of safety notes under a red warning heading, the same for every group.
 */
@Composable
private fun SafetyNotesCard() {
    val c = Bts.colors
    val warn = BtsAccents.red.on(c)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = c.tint(warn)),
        border = BorderStroke(1.dp, warn.copy(alpha = 0.4f))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Warning, null, modifier = Modifier.size(20.dp), tint = warn)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "Safety Notes", color = warn, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "1. Ensure only one terminal of HV and one terminal of LV is connected together",
                color = c.textPrimary, fontSize = 13.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "2. Ensure the additive voltage does not exceed the safe limit",
                color = c.textPrimary, fontSize = 13.sp
            )
        }
    }
}

/**
 * Writes the given category into the state holder passed in.
 */
private fun setCategory(
    containingObject: MutableState<VectorGroupCategory>,
    value: VectorGroupCategory,
) {
    containingObject.value = value
}

/**
 * Writes the given text into the state holder passed in.
 */
private fun setSearchQuery(
    containingObject: MutableState<String>,
    value: String,
) {
    containingObject.value = value
}

/**
 * Replaces the whole map held by the state holder with the given map.
 */
private fun setConditionValues(
    containingObject: MutableState<Map<String, String>>,
    values: Map<String, String>,
) {
    containingObject.value = values
}

/**
 * Writes the given id into the state holder passed in.
 */
private fun setGroupId(
    containingObject: MutableState<String>,
    value: String,
) {
    containingObject.value = value
}

/**
 * Writes the given category into the state holder passed in.
 */
private fun setSelectedCategory(
    containingObject: MutableState<VectorGroupCategory>,
    value: VectorGroupCategory,
) {
    containingObject.value = value
}

/**
 * Writes the given id into the state holder passed in.
 */
private fun setSelectedGroupId(
    containingObject: MutableState<String>,
    value: String,
) {
    containingObject.value = value
}

/**
 * Reads a colour state used by the category selector.
 */
private fun categoryHighlightColor(containingObject: State<Color>): ULong = containingObject.value.value

/**
 * Reads a colour state used by the category selector.
 */
private fun categoryTextColor(containingObject: State<Color>): ULong = containingObject.value.value

/**
 * Reads a colour state used by the group selector.
 */
private fun groupHighlightColor(containingObject: State<Color>): ULong = containingObject.value.value

/**
 * Reads a colour state used by the group selector.
 */
private fun groupTextColor(containingObject: State<Color>): ULong = containingObject.value.value
