/*
 * Renders the home screen: a two-column grid of tool tiles, followed by a full-width footer that
 * shows the installed version and runs a manual update check. HomeScreen builds the tile list from
 * a fixed core set plus tiles gated by the features set. MenuCard draws one tile and hands taps
 * back as the tile's route string. UpdateFooter keeps its own checking and result state and calls
 * UpdateChecker.check on a composition-scoped coroutine. It reveals download details only when the
 * result is UpdateAvailable.
 */
package com.qualemex.relayapp.ui.home

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.LocalIndication
import androidx.core.content.pm.PackageInfoCompat
import com.qualemex.relayapp.ui.components.BrandHeader
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import com.qualemex.relayapp.ui.theme.BtsIcons
import com.qualemex.relayapp.update.UpdateChecker
import kotlinx.coroutines.launch

/**
 * The screen never resolves routes itself; it only passes a tile's route string, such as "idmt",
 * to onNavigate. With the default empty features set, only the thirteen core tiles appear.
 */
@Composable
fun HomeScreen(
    username: String,
    onNavigate: (String) -> Unit,
    /** Feature keys granted to the user (NEDERS, Relay Wiring …). Tabs without a grant are hidden. */
    features: Set<String> = emptySet()
) {
    // The list is rebuilt on each recomposition. Its order is the grid order, filled left to
    // right, so with the 13 core tiles the seventh row holds Relays alone in the left column, and
    // a granted Relay Wiring tile fills the right column beside it.
    val menuItems = buildList {
        // Core tools that are always shown.
        add(MenuItem("IDMT Calculator", "IEC / IEEE curves", "idmt", BtsIcons.idmt, BtsAccents.cyan))
        add(MenuItem("VIP200", "Relay wizard", "vip200", BtsIcons.vip200, BtsAccents.amber))
        add(MenuItem("VIP300", "Relay wizard", "vip300", BtsIcons.vip300, BtsAccents.amber))
        add(MenuItem("CT", "Ratio & polarity", "ct", BtsIcons.ct, BtsAccents.violet))
        add(MenuItem("Transformer", "Vector groups", "transformer", BtsIcons.transformer, BtsAccents.green))
        // The route "hvcable" is not derived from the title, so whatever handles onNavigate must
        // match this exact string.
        add(MenuItem("HV Test", "Voltage lookup", "hvcable", BtsIcons.hvTest, BtsAccents.red))
        add(MenuItem("Cables", "Size/Test/Spike/Fault", "cables", BtsIcons.cables, BtsAccents.teal))
        add(MenuItem("Bolt Torque", "Torque values", "torque", BtsIcons.torque, BtsAccents.orange))
        add(MenuItem("TLF Selector", "Fuse selection", "tlf", BtsIcons.tlf, BtsAccents.red))
        add(MenuItem("LV Breakers", "Trip curves", "lvcb", BtsIcons.lvcb, BtsAccents.green))
        add(MenuItem("Curve ID", "Identify from test", "curveid", BtsIcons.curveId, BtsAccents.violet))
        add(MenuItem("Power", "Power calculations", "power", BtsIcons.power, BtsAccents.yellow))
        add(MenuItem("Relays", "Defaults & trip tests", "relays", BtsIcons.relays, BtsAccents.blue))
        // Gated tabs — only render when the user has been granted the matching feature.
        if ("relaywiring" in features) {
            // Reuses the Relays icon with a teal accent, so this tile is told apart from the
            // Relays tile by colour and label.
            add(MenuItem("Relay Wiring", "Terminal lookup", "relaywiring", BtsIcons.relays, BtsAccents.teal))
        }
        if ("neders" in features) {
            add(MenuItem("NEDERS", "SOPs & DINs", "neders", BtsIcons.neders, BtsAccents.orange))
        }
    }

    Scaffold(
        containerColor = Bts.colors.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            horizontalAlignment = Alignment.Start
        ) {
            BrandHeader(username, true)

            // Two-column grid of tool tiles.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(18.dp),
                verticalArrangement = Arrangement.spacedBy(13.dp),
                horizontalArrangement = Arrangement.spacedBy(13.dp)
            ) {
                // Tiles are addressed by index with no explicit keys. Gated tiles are appended
                // after the core ones, so granting a feature never shifts the position of a core
                // tile.
                items(menuItems.size) { index ->
                    val item = menuItems[index]
                    // Each card's click lambda captures its own item, so the route passed on is
                    // the one shown on that tile.
                    MenuCard(item = item) { onNavigate(item.route) }
                }
                // Version + manual update check, below the last row.
                item(span = { GridItemSpan(maxLineSpan) }) { UpdateFooter() }
            }
        }
    }
}

/** Version + in-app update check, rendered in the grid under the last tile. */
@Composable
private fun UpdateFooter() {
    // The context is needed both to read the app's package info and to start the browser activity
    // for a download.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val t = Bts.colors
    val success = BtsAccents.green.on(t)
    // The result is remembered, so the package manager is queried once for this footer rather than
    // on every recomposition; flags 0 asks for no extra data.
    val info = remember {
        context.packageManager.getPackageInfo(context.packageName, 0)
    }
    // versionName may be null, in which case the line reads "v?".
    val versionName = info.versionName ?: "?"
    // PackageInfoCompat returns the version code as a Long across API levels; this is the value
    // handed to UpdateChecker.check.
    val versionCode = remember {
        PackageInfoCompat.getLongVersionCode(info)
    }
    // checking disables the button and shows "Checking…". A null result means no check has
    // finished since the last tap.
    var checking by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<UpdateChecker.Result?>(null) }

    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(t.card)
            .border(1.dp, t.border, shape)
            .padding(horizontal = 14.dp, vertical = 10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Always-visible version line.
            Column {
                Text(
                    "Field Toolbox v$versionName",
                    color = t.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                // Only an in-progress check or an UpToDate result produces a second line; any
                // other result leaves this column with just the version text.
                val subtle = when {
                    checking -> "Checking…"
                    result is UpdateChecker.Result.UpToDate -> "You're on the latest version"
                    else -> null
                }
                if (subtle != null) {
                    Text(subtle, color = t.textMuted, fontSize = 11.sp, maxLines = 1)
                }
            }

            // Tappable check button.
            Text(
                "Check for updates",
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(enabled = !checking) {
                        // checking is set before the coroutine starts, so the button is disabled
                        // at once against double taps. Clearing result collapses any earlier
                        // update panel while the new check runs.
                        checking = true
                        result = null
                        // The scope comes from rememberCoroutineScope, so the check is cancelled
                        // if the footer leaves composition.
                        scope.launch {
                            // result is assigned before checking is cleared. When the button
                            // re-enables, the subtle line or the update panel already reflects the
                            // new result.
                            result = UpdateChecker.check(versionCode)
                            checking = false
                        }
                    }
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                color = t.brand,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Update available — details + download.
        val updateRes = result as? UpdateChecker.Result.UpdateAvailable
        // The panel expands and fades in whenever result becomes UpdateAvailable, and collapses
        // when a new check clears it.
        AnimatedVisibility(
            visible = updateRes != null,
            enter = expandVertically() + fadeIn()
        ) {
            // During the exit transition this content can still run while updateRes is already
            // null, so it returns early and draws nothing.
            val u = updateRes ?: return@AnimatedVisibility
            Column(Modifier.padding(top = 8.dp)) {
                // For example, 5,242,880 bytes gives 5242880 / 1048576 = 5.0, shown as " (5.0
                // MB)". A size of zero or below omits the part entirely. format uses the default
                // locale, so the decimal separator may be a comma.
                val sizeText = if (u.sizeBytes > 0)
                    " (%.1f MB)".format(u.sizeBytes / (1024.0 * 1024.0)) else ""
                Text(
                    "v${u.versionName} available$sizeText",
                    color = success,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // Blank notes skip both the spacer and the text, so no empty gap appears above the
                // download button.
                if (u.notes.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(u.notes, color = t.textSecondary, fontSize = 11.sp)
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "Download in browser",
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(t.tint(success))
                        .clickable {
                            // runCatching swallows any exception from startActivity, for example
                            // when no app can open the URL; the tap then has no visible effect.
                            runCatching {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(u.apkUrl))
                                )
                            }
                        }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = success,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * The whole tile is one click target. Stripe, medallion and text are overlaid inside a fixed
 * 134dp-high box aligned to its edges.
 */
@Composable
fun MenuCard(item: MenuItem, onClick: () -> Unit) {
    val t = Bts.colors
    // This colour is used at full strength for the stripe and icon. The medallion fill uses it at
    // 14% alpha on a dark theme and 11% on a light one.
    val color = item.accent.on(t)
    val shape = RoundedCornerShape(18.dp)
    // The same remembered interaction source feeds both the clickable and the pressed-state
    // collector, so the scale reacts to this tile's own presses.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // The scale animates from 1 to 0.96 while pressed, shrinking a tile by 4%, and springs back on
    // release.
    val scale by animateFloatAsState(if (pressed) 0.96f else 1f, label = "tilePress")

    // Tile: a coloured accent stripe on the left edge, a centre-aligned icon
    // medallion, then label + subtitle at the bottom.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(134.dp)
            .graphicsLayer {
                // Scaling in graphicsLayer changes only drawing, not layout, so neighbouring tiles
                // do not move while one is pressed.
                scaleX = scale
                scaleY = scale
            }
            .clip(shape)
            .background(t.card)
            .border(1.dp, t.border, shape)
            .clickable(interactionSource = src, indication = LocalIndication.current, onClick = onClick)
    ) {
        // Left accent stripe — the quick colour cue.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .padding(vertical = 16.dp)
                .width(4.dp)
                .background(color, RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp))
        )

        // Icon medallion.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 16.dp)
                .size(54.dp)
                .clip(RoundedCornerShape(15.dp))
                .background(
                    color.copy(alpha = if (t.isDark) 0.14f else 0.11f)
                ),
            contentAlignment = Alignment.Center
        ) {
            // The title doubles as the icon's content description for accessibility services.
            Icon(item.icon, contentDescription = item.title, modifier = Modifier.size(38.dp), tint = color)
        }

        // Centred label + subtitle.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Long titles wrap onto more lines inside the fixed tile height, since no maxLines is
            // set.
            Text(
                item.title,
                color = t.textPrimary,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The check is isNotEmpty, so a subtitle of only spaces still gets the spacer and a
            // blank line.
            if (item.subtitle.isNotEmpty()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    item.subtitle,
                    color = t.textSecondary,
                    fontSize = 11.5.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
