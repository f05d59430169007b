package com.qualemex.relayapp.ui.transformer

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.components.BtsMissingInputHint
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import kotlinx.coroutines.launch

/**
 * Vector group verification: restores the saved selection and inputs, keeps them saved,
 * and shows the selected group's conditions one page at a time.
 */
@Composable
fun VectorGroupContent() {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("bts_vectorgroup", Context.MODE_PRIVATE) }

    // A stored name that no longer matches an enum constant makes valueOf throw, so runCatching
    // turns it into null and the category falls back to DELTA_STAR.
    var selectedCategory by remember {
        mutableStateOf(
            prefs.getString("category", null)
                ?.let { runCatching { VectorGroupCategory.valueOf(it) }.getOrNull() }
                ?: VectorGroupCategory.DELTA_STAR
        )
    }
    // A restored name may not belong to the restored category. selectedGroup then falls back to
    // the category's first group.
    var selectedGroupName by remember {
        mutableStateOf(
            prefs.getString("groupName", null)
                ?: vectorGroupTestDataList.firstOrNull { it.category == selectedCategory }?.name
        )
    }
    // Saved inputs are stored as "key\tvalue" lines
    var inputs by remember {
        mutableStateOf(
            prefs.getString("inputs", null)
                ?.split("\n")
                ?.mapNotNull { line ->
                    line.split("\t").takeIf { it.size == 2 }?.let { it[0] to it[1] }
                }
                ?.toMap()
                ?: emptyMap()
        )
    }
    var focusedKey by remember { mutableStateOf<String?>(null) }

    val groupsInCategory = vectorGroupTestDataList.filter { it.category == selectedCategory }
    val selectedGroup = groupsInCategory.firstOrNull { it.name == selectedGroupName }
        ?: groupsInCategory.firstOrNull()

    // Reset group, inputs and focus when the category really changes
    var lastCategory by remember { mutableStateOf(selectedCategory) }
    // This effect also runs on first composition. The lastCategory check stops it from clearing
    // the group and inputs that were just restored from preferences.
    LaunchedEffect(selectedCategory) {
        if (lastCategory != selectedCategory) {
            lastCategory = selectedCategory
            // Changing the group name here also triggers the group effect below, which clears the
            // inputs a second time. That has no further effect.
            selectedGroupName = vectorGroupTestDataList
                .filter { it.category == selectedCategory }
                .firstOrNull()?.name
            inputs = emptyMap()
            focusedKey = null
        }
    }

    // Reset inputs and focus when the group really changes
    var lastGroupName by remember { mutableStateOf(selectedGroupName) }
    // As with the category effect, the lastGroupName check keeps the restored inputs on first
    // launch. Only a real change of group clears them.
    LaunchedEffect(selectedGroupName) {
        if (lastGroupName != selectedGroupName) {
            lastGroupName = selectedGroupName
            inputs = emptyMap()
            focusedKey = null
        }
    }

    // This runs on first composition and after every edit. A null group name passed to putString
    // removes the "groupName" key. A key or value containing a tab or newline would not survive
    // the round trip, because the parser above drops any line that does not split into exactly two
    // parts.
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
        CategorySelector(selectedCategory) { selectedCategory = it }

        // The group picker is hidden when the category holds a single group.
        if (groupsInCategory.size > 1) {
            GroupSelector(groupsInCategory, selectedGroup) { selectedGroupName = it.name }
        }

        if (selectedGroup != null) {
            GroupInfoHeader(selectedGroup)
            SetupCard(selectedGroup)

            val pagerState = rememberPagerState(pageCount = { selectedGroup.conditions.size })
            val scope = rememberCoroutineScope()

            // This is keyed on the name, so it also runs on first composition, and the pager
            // always starts at the first condition.
            LaunchedEffect(selectedGroupName) {
                pagerState.scrollToPage(0)
            }
            // Focus is cleared on page change so the diagram does not highlight a field from a
            // page that is no longer shown.
            LaunchedEffect(pagerState.currentPage) {
                focusedKey = null
            }

            // The index is clamped because currentPage can still point at a page of the previous,
            // longer group until scrollToPage(0) has run.
            val currentIndex = pagerState.currentPage.coerceAtMost(selectedGroup.conditions.size - 1)
            WindingDiagram(selectedGroup, inputs, focusedKey, currentIndex)

            val currentCondition = selectedGroup.conditions[currentIndex]
            // Keys are "<conditionNumber>_<measurement index>", for example "3_0" for the first
            // measurement of condition 3. Missing or non-numeric text becomes null.
            val currentValues = currentCondition.measurements.indices.map { i ->
                inputs["${currentCondition.conditionNumber}_$i"]?.toDoubleOrNull()
            }
            // A null result, meaning incomplete input, counts as not passed, so Next is hidden
            // until the current condition passes.
            val currentPassed = evaluateCondition(currentValues, currentCondition.criteriaCheck) == true
            val isLast = pagerState.currentPage >= selectedGroup.conditions.size - 1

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
                    onFocus = { focusedKey = it }
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Condition ${pagerState.currentPage + 1} of ${selectedGroup.conditions.size}",
                    color = c.textSecondary,
                    fontSize = 12.sp
                )

                // Page dots coloured by each condition's result
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    selectedGroup.conditions.forEachIndexed { i, condition ->
                        val values = condition.measurements.indices.map { j ->
                            inputs["${condition.conditionNumber}_$j"]?.toDoubleOrNull()
                        }
                        val result = evaluateCondition(values, condition.criteriaCheck)
                        val dotColor = when {
                            // The current page is always blue, whatever its result.
                            i == pagerState.currentPage -> blue
                            result == true -> green
                            result == false -> red
                            else -> c.textSecondary.copy(alpha = 0.3f)
                        }
                        Box(
                            modifier = Modifier
                                .size(if (i == pagerState.currentPage) 10.dp else 8.dp)
                                .clip(RoundedCornerShape(50))
                                .background(dotColor)
                                .clickable { scope.launch { pagerState.animateScrollToPage(i) } }
                        )
                    }
                }

                if (currentPassed && !isLast) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(c.tint(green))
                            .clickable {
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
                    // When Next is hidden, this placeholder keeps the dots from shifting under
                    // SpaceBetween.
                    Spacer(Modifier.width(72.dp))
                }
            }

            val results = selectedGroup.conditions.map { condition ->
                val values = condition.measurements.indices.map { j ->
                    inputs["${condition.conditionNumber}_$j"]?.toDoubleOrNull()
                }
                evaluateCondition(values, condition.criteriaCheck)
            }
            // The overall result appears only once every condition has a result. Until then, the
            // hint names the first condition that is missing measurements.
            if (results.any { it == null }) {
                BtsMissingInputHint(
                    "Enter all measurements for condition " +
                        "${selectedGroup.conditions[results.indexOfFirst { it == null }].conditionNumber}" +
                        " to confirm the vector group"
                )
            } else {
                OverallResultCard(results.all { it == true })
            }

            if (selectedGroup.notes.isNotEmpty()) {
                NotesCard(selectedGroup.notes)
            }

            SafetyNotesCard()
        }

        Spacer(Modifier.height(8.dp))
    }
}
