/*
 * Shows a full-screen black splash in which the logo fades and grows into view, then hands control
 * back through a callback after a fixed wait. A single boolean state flips once when the
 * composable enters composition, and both animations react to that flip. The version label shares
 * the logo's fade.
 */
package com.qualemex.relayapp.ui.splash

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import com.qualemex.relayapp.R

@Composable
fun SplashScreen(
    onSplashComplete: () -> Unit
) {
    // Starts false, so the first frame draws at alpha 0 and scale 0.8. Setting it true is what
    // drives both animations toward 1.
    var startAnimation by remember { mutableStateOf(false) }
    val alphaAnim by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0f,
        animationSpec = tween(durationMillis = 600),
        label = "alpha"
    )
    // Both animations run for 600 ms, so the fade and the grow finish together.
    val scaleAnim by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0.8f,
        animationSpec = tween(durationMillis = 600, easing = FastOutSlowInEasing),
        label = "scale"
    )

    // The constant key means the effect runs once per entry into composition and is not restarted
    // on recomposition. If the screen leaves composition during the delay, the coroutine is
    // cancelled and onSplashComplete is not called.
    LaunchedEffect(key1 = true) {
        startAnimation = true
        // The 1000 ms wait starts as the 600 ms animations begin, so the fully shown logo stays on
        // screen for about 400 ms before the callback.
        delay(1000) // Show splash for 1 second
        onSplashComplete()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Crop fills the whole screen and may cut off the image edges. The scale grows the image
        // around its centre.
        Image(
            painter = painterResource(id = R.drawable.splash_logo),
            contentDescription = "BTS Protection Logo Background",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .alpha(alphaAnim)
                .scale(scaleAnim)
        )

        // The bottom padding on this inner full-size box places the label 124 dp above the
        // screen's bottom edge, centred horizontally.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 124.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The version text is hard-coded here. It is drawn in half-opacity white and fades in
            // with the logo through the same alphaAnim.
            Text(
                text = "v1.15.0",
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Light,
                modifier = Modifier.alpha(alphaAnim)
            )
        }
    }
}
