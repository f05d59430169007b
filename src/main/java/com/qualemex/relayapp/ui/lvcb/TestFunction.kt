/*
 * Catalogue of twelve relay tests, each bundling a long name, a short abbreviation, a one-line
 * description, a Material icon and a colour. Entries come in pickup and time pairs for each
 * protection element, while INST_CURRENT and MCR_CURRENT stand alone.
 */
package com.qualemex.relayapp.ui.lvcb

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Timelapse
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Colours come from 32-bit ARGB literals, so 0xFF4ADE80 reads as alpha FF (fully opaque), red 4A,
 * green DE and blue 80.
 */
enum class TestFunction(
    val displayName: String,
    val abbreviation: String,
    val description: String,
    val icon: ImageVector,
    val color: Color
) {
    LT_PICKUP("Long Time Pickup", "LT P.U", "Tests the pickup current threshold for thermal overload protection", Icons.Default.Timer, Color(0xFF4ADE80)),
    /**
     * The multiples 6×, 3× and 1.2× for the types labelled L, R and S exist only in this
     * description text, and nothing in this enum applies them.
     */
    LT_TIME("Long Time Trip Time", "LT T", "Tests the operating time at the type's test multiple (6× L, 3× R, 1.2× S)", Icons.Default.Schedule, Color(0xFF2DD4BF)),
    ST_CURRENT("Short Time Current", "ST P.U", "Tests the short-time delay trip current threshold", Icons.Default.FlashOn, Color(0xFFFF8A3D)),
    /**
     * The description names a fixed 120% point, so a setting of 2.0 gives a test level of 2.4.
     */
    ST_TIME("Short Time Trip Time", "ST T", "Tests the operating time at 120% of ST setting", Icons.Default.Timelapse, Color(0xFFFFB300)),
    INST_CURRENT("Instantaneous Current", "INST", "Tests the instantaneous trip current threshold", Icons.Default.Bolt, Color(0xFFFF5252)),
    /**
     * GF_CURRENT and GF_TIME share one colour, as do the NP and PTA pairs, whereas the LT and ST
     * tests each get their own shade.
     */
    GF_CURRENT("Ground Fault Current", "GF P.U", "Tests the ground fault pickup current threshold", Icons.Default.Warning, Color(0xFFA78BFA)),
    GF_TIME("Ground Fault Trip Time", "GF T", "Tests the ground fault operating time", Icons.Default.AccessTime, Color(0xFFA78BFA)),
    NP_PICKUP("N-Phase Pickup", "NP P.U", "Tests N-phase protection pickup current", Icons.Default.Category, Color(0xFF22D3EE)),
    NP_TIME("N-Phase Trip Time", "NP T", "Tests N-phase protection operating time", Icons.Default.Update, Color(0xFF22D3EE)),
    PTA_PICKUP("Pretrip Alarm Pickup", "PTA P.U", "Tests pretrip alarm pickup current", Icons.Default.NotificationsActive, Color(0xFF60A5FA)),
    PTA_TIME("Pretrip Alarm Time", "PTA T", "Tests pretrip alarm operating time", Icons.Default.Alarm, Color(0xFF60A5FA)),
    MCR_CURRENT("Making Current Release", "MCR", "Tests making current release trip threshold", Icons.Default.PowerSettingsNew, Color(0xFFFFD60A))
}
