package com.qualemex.relayapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.BrightnessAuto
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsThemeMode
import com.qualemex.relayapp.ui.theme.BtsThemeState
import com.qualemex.relayapp.ui.theme.ToolAccent

/**
 * Schematic-grid backdrop: vertical and horizontal lines in the [line] colour,
 * [spacingPx] apart, drawn behind the content.
 */
fun Modifier.schematicGrid(line: Color, spacingPx: Float): Modifier = drawBehind {
    // spacingPx must be positive. At zero or below, x never grows and this loop never ends.
    var x = 0f
    // Lines start at the left edge and stop before size.width. Width 100px at spacing 22 draws x =
    // 0, 22, 44, 66 and 88, with none on the right edge.
    while (x < size.width) {
        drawLine(line, Offset(x, 0f), Offset(x, size.height))
        x += spacingPx
    }
    var y = 0f
    while (y < size.height) {
        drawLine(line, Offset(0f, y), Offset(size.width, y))
        y += spacingPx
    }
}

/**
 * Branded top banner: the BTS mark in a filled badge next to the TOOLBOX title,
 * a tagline, an optional greeting and theme toggle, over a hazard-striped accent
 * bar. Uses theme colours so it reads correctly in both day and night modes.
 */
@Composable
fun BrandHeader(
    userName: String? = null,
    showThemeToggle: Boolean = false,
) {
    val c = Bts.colors
    val schematicLine = c.brand.copy(alpha = 0.05f) // faint grid lines, either mode
    // drawBehind works in pixels, so the 22dp spacing is converted here to keep the grid the same
    // physical size on every density.
    val gridSpacing = with(LocalDensity.current) { 22.dp.toPx() }
    // The grid is attached before padding, so it also fills the padded margins. The stripe sits
    // outside the padded band and spans the full width.
    Column(Modifier.fillMaxWidth()) {
        // Header band: grid backdrop, title lives inside it.
        Column(
            Modifier
                .fillMaxWidth()
                .schematicGrid(schematicLine, gridSpacing)
                .padding(start = 22.dp, top = 18.dp, end = 12.dp, bottom = 18.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .background(c.brand, RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = "BTS",
                        color = c.onBrand,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.sp,
                    )
                }
                Spacer(Modifier.size(10.dp))
                Text(
                    text = "TOOLBOX",
                    color = c.textPrimary,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 2.5.sp,
                )
                // This pushes the toggle to the right edge. When the toggle is hidden, it just
                // fills the leftover width.
                Spacer(Modifier.weight(1f))
                if (showThemeToggle) {
                    val context = LocalContext.current
                    // remember keeps one lambda across recompositions, so IconButton is not handed
                    // a new onClick each time. It is only rebuilt when the context changes.
                    val onCycle = remember(context) { { BtsThemeState.cycle(context) } }
                    IconButton(onClick = onCycle) {
                        // The when has no else branch, so any new theme mode needs its own icon
                        // here.
                        Icon(
                            imageVector = when (BtsThemeState.mode) {
                                BtsThemeMode.AUTO -> Icons.Outlined.BrightnessAuto
                                BtsThemeMode.DAY -> Icons.Outlined.LightMode
                                BtsThemeMode.NIGHT -> Icons.Outlined.DarkMode
                            },
                            contentDescription = "Theme: ${BtsThemeState.mode.name.lowercase()}",
                            tint = c.textSecondary,
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                text = "PROTECTION & COMMISSIONING FIELD TOOLS",
                color = c.textSecondary,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 2.2.sp,
            )
            // Small personalised greeting below the label when we have a name.
            if (userName != null) {
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        text = "Welcome back, ", color = c.textSecondary, fontSize = 14.sp,
                    )
                    // Only the name is bold, carrying the theme text colour.
                    Text(
                        text = userName,
                        color = c.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // The stripe is shared with ScreenHeader, so both headers end on the same accent bar.
        HazardStripe()
    }
}

/**
 * Screen header band with the grid backdrop and hazard stripe, a back button when
 * [onBack] is given, and the BTS badge at the far right. An optional [icon] is shown
 * in a tinted square in front of the [title], coloured by [accent] or the brand colour.
 */
@Composable
fun ScreenHeader(
    title: String,
    subtitle: String? = null,
    icon: ImageVector? = null,
    accent: ToolAccent? = null,
    onBack: (() -> Unit)? = null,
) {
    val c = Bts.colors
    // Both the icon tint and its square background follow the accent, falling back to the brand
    // colour when none is given.
    val a = (accent?.on(c)) ?: c.brand
    val schematicLine = c.brand.copy(alpha = 0.05f) // faint grid lines, either mode
    val gridSpacing = with(LocalDensity.current) { 22.dp.toPx() }
    // The grid is attached before statusBarsPadding, so it also draws under the status bar inset.
    // The title row is pushed below it.
    Column(Modifier.fillMaxWidth()) {
        // Header band: grid backdrop below the status bar, title inside it.
        Row(
            Modifier
                .fillMaxWidth()
                .schematicGrid(schematicLine, gridSpacing)
                .statusBarsPadding()
                .padding(start = 6.dp, top = 10.dp, end = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = c.textPrimary)
                }
            } else {
                // The row's start padding is only 6dp, so this keeps the title off the edge when
                // there is no back button.
                Spacer(Modifier.size(16.dp))
            }
            if (icon != null) {
                Box(
                    Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(c.tint(a)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative because the title already names the screen.
                    Icon(icon, contentDescription = null, modifier = Modifier.size(30.dp), tint = a)
                }
                Spacer(Modifier.size(12.dp))
            }
            // The weight gives the title column all the leftover width. A long title wraps instead
            // of pushing the badge off screen.
            Column(Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = c.textPrimary,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.3.sp,
                )
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = c.textSecondary,
                        fontSize = 12.sp,
                    )
                }
            }
            // BTS badge, far right.
            Box(
                Modifier
                    .background(c.brand, RoundedCornerShape(6.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = "BTS",
                    color = c.onBrand,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 1.sp,
                )
            }
        }
        HazardStripe()
    }
}

/**
 * Themed hazard striping: alternating solid brand bands and transparent gaps at a
 * 45° angle, tiled along the stripe.
 */
@Composable
fun HazardStripe(modifier: Modifier = Modifier) {
    val brand = Bts.colors.brand
    // Offset per axis so the diagonal period is 18dp.
    val stripeWidth = with(LocalDensity.current) { 18.dp.toPx() } / 1.4142135f
    Box(
        modifier
            .fillMaxWidth()
            .height(5.dp)
            .background(
                Brush.linearGradient(
                    // Hard stop at the midpoint: half brand, half transparent,
                    // repeated along the diagonal.
                    0.00f to brand,
                    0.50f to brand,
                    0.50f to Color.Transparent,
                    1.00f to Color.Transparent,
                    start = Offset.Zero,
                    end = Offset(stripeWidth, stripeWidth),
                    tileMode = TileMode.Repeated,
                ),
            ),
    )
}
