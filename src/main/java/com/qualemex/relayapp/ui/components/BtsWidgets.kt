/*
 * Stateless Compose building blocks that give screens a shared look: a titled section card, an
 * outlined input, switch colors, a crossfading value, a tinted result strip, a full-width action
 * button, a centered hint and a label/value row. Each reads its palette from Bts.colors while
 * composing, and most take an accent color that drives icons, borders and backgrounds, so one
 * section can stay in one color throughout. None keeps state of its own: text, values and clicks
 * come from the caller and go back through callbacks. ResultRow composes BtsAnimatedValue, so
 * result values crossfade when their string changes.
 */
package com.qualemex.relayapp.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents

// Widgets genéricos de layout e entrada de dados.
//
// Importante: estes componentes SÓ cuidam de aparência/layout.

@Composable
fun BtsSectionCard(
    title: String,
    icon: ImageVector,
    accent: Color,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first and fillMaxWidth is chained after it, so the card spans
    // whatever width the caller's constraints leave.
    val c = Bts.colors
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = c.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, c.border),
    ) {
        // This 16 dp padding wraps both the header and the caller's content, so the content lines
        // up with the left edge of the icon badge.
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Clip comes before background so the badge fill follows the 10 dp rounded
                // corners; with background first, the fill would be drawn as a square.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(c.tint(accent)),
                    contentAlignment = Alignment.Center,
                ) {
                    // With contentDescription null, accessibility services skip the icon and only
                    // the title text beside it is read.
                    Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(22.dp))
                }
                Spacer(Modifier.width(12.dp))
                Text(title, color = c.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            // Caller content runs in ColumnScope, so it stacks vertically under the header after
            // this 16 dp gap.
            Spacer(Modifier.height(16.dp))
            content()
        }
    }
}

/**
 * The field holds no text itself: it shows value and hands each edit to onValueChange, so typing
 * has no visible effect unless the caller writes the new string back into value. The default
 * decimal keyboard type only picks the on-screen keyboard and does not filter input, so pasted or
 * hardware-keyboard text may still be non-numeric.
 */
@Composable
fun BtsTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    accent: Color = Bts.colors.brand,
    keyboardType: KeyboardType = KeyboardType.Decimal,
    fontSize: TextUnit = 12.sp,
) {
    // On focus the container switches from cardAlt to the accent tint, and the border and label go
    // from 45% and 75% alpha to the full accent.
    val c = Bts.colors
    OutlinedTextField(
        value = value, onValueChange = onValueChange,
        label = { Text(label, fontSize = fontSize) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.textPrimary, unfocusedTextColor = c.textPrimary,
            focusedContainerColor = c.tint(accent), unfocusedContainerColor = c.cardAlt,
            cursorColor = accent,
            focusedBorderColor = accent, unfocusedBorderColor = accent.copy(alpha = 0.45f),
            focusedLabelColor = accent, unfocusedLabelColor = accent.copy(alpha = 0.75f),
        ),
        modifier = modifier,
    )
}

// Cores padrão de um Switch no tema BTS, dado a cor de acento da seção.
@Composable
fun btsSwitchColors(color: Color): SwitchColors = SwitchDefaults.colors(
    checkedThumbColor = color, checkedTrackColor = color.copy(alpha = 0.5f),
    uncheckedThumbColor = color, uncheckedTrackColor = color.copy(alpha = 0.5f),
)

// Valor com crossfade sutil ao mudar, para dar feedback visual de
// atualização em tempo real sem distrair.
@Composable
fun BtsAnimatedValue(
    text: String,
    color: Color,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.Bold,
    textAlign: TextAlign? = null,
) {
    // Animates only when the string changes, so equal text never triggers a transition. The old
    // value fades out in 90 ms and the new one fades in over 220 ms. When textAlign is set, the text
    // fills the width, because textAlign has no visible effect on text that is only as wide as
    // itself.
    AnimatedContent(
        targetState = text,
        modifier = modifier,
        transitionSpec = {
            (fadeIn(tween(220)) togetherWith fadeOut(tween(90)))
        },
        label = "btsValue",
    ) { t ->
        Text(
            t, color = color, fontSize = fontSize, fontWeight = fontWeight,
            textAlign = textAlign,
            modifier = if (textAlign != null) Modifier.fillMaxWidth() else Modifier,
        )
    }
}

// Faixa-resultado com fundo tingido pela cor de acento: os itens lado a lado.
@Composable
fun BtsResultStrip(
    accent: Color,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // SpaceEvenly puts equal gaps between items and at both ends, so three values sit evenly
    // across the strip. Clip precedes background so the tint is rounded, and padding follows
    // background so the tint also covers the padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Bts.colors.tint(accent))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}

/** Filled accent button with a leading icon, for a screen's main action. */
@Composable
fun BtsPrimaryButton(label: String, accent: Color, icon: ImageVector, onClick: () -> Unit) {
    // The button always fills the width and takes no modifier, so callers cannot change its width
    // or add spacing through it.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Bts.colors.onBrand),
    ) {
        // With contentDescription null the icon is skipped by accessibility services and the label
        // is read instead.
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label, fontWeight = FontWeight.SemiBold)
    }
}

// Texto de aviso centralizado exibido quando faltam dados de entrada.
@Composable
fun BtsMissingInputHint(text: String, modifier: Modifier = Modifier) {
    // Padding is applied after fillMaxWidth, so it sits inside the full width and the centered
    // text is centered within the padded area.
    Text(
        text, modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 18.dp),
        color = Bts.colors.textMuted, fontSize = 12.sp, textAlign = TextAlign.Center,
    )
}

/**
 * SpaceBetween puts the label at the left edge and the value at the right edge. Top alignment
 * keeps the first lines level when one side wraps onto more lines than the other. Setting
 * highlighted switches the value to the green accent and bold weight.
 */
@Composable
fun ResultRow(label: String, value: String, highlighted: Boolean = false) {
    val colors = Bts.colors
    // The green is resolved against the current colors on every call, even when highlighted is
    // false.
    val green = BtsAccents.green.on(colors)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = colors.textSecondary, fontSize = 14.sp)
        // textAlign is left null here, so the animated value takes only its own width and
        // SpaceBetween can push it to the right edge.
        BtsAnimatedValue(
            text = value,
            color = if (highlighted) green else colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal
        )
    }
}
