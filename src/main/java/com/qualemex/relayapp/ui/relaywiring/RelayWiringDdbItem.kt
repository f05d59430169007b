package com.qualemex.relayapp.ui.relaywiring

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** List item that opens the DDB lists, with the count of families and software issues. */
@Composable
internal fun RelayWiringDdbItem(
    families: List<DdbLibrary.FamilyMeta>,
    teal: Color,
    onDdb: () -> Unit,
) {
    Spacer(Modifier.height(4.dp))
    // This counts software issues across all families. For example, two families with 3 and 4
    // sets give 7. An empty families list shows 0 and 0.
    val totalSets = families.sumOf { it.sets.size }
    PickerRow(
        "DDB by software version",
        "MiCOM DDB lists for ${families.size} relay families, ${totalSets} software issues · " +
            "pick by model number",
        teal,
        onDdb,
    )
}
