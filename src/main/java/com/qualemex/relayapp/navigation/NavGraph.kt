package com.qualemex.relayapp.navigation

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.licensing.LicenseValidator
import com.qualemex.relayapp.ui.home.LicenseScreen
import com.qualemex.relayapp.ui.tlf.TlfScreen
import com.qualemex.relayapp.ui.torque.TorqueScreen

/**
 * Builds the app's route graph: the license gate, the home screen, and the module screens. Home
 * pushes each module route on top of itself, and each module's back callback pops one entry to
 * return there.
 */
@Composable
fun NavGraph(navController: NavHostController) {
    val context   = LocalContext.current
    // remember keeps one validator for the life of this composition, so recomposing doesn't
    // recreate it.
    val validator = remember { LicenseValidator(context) }
    // Until the flow emits, the state reads NoUsername, so the first composition starts on
    // "license" even when a valid license is stored.
    val licState  by validator.licenseState.collectAsState(initial = LicenseState.NoUsername)

    // Start on the home screen only when the license state is already valid
    val startDestination = if (licState is LicenseState.Licensed) "home"
                           else "license"

    // Screen transitions — 280ms slide + fade, 140ms fade for the overlapping screen
    NavHost(navController = navController, startDestination = startDestination,
        enterTransition   = { slideInHorizontally(tween(280, easing = FastOutSlowInEasing)) { it / 5 } + fadeIn(tween(280)) },
        exitTransition    = { fadeOut(tween(140)) },
        popEnterTransition= { fadeIn(tween(140)) },
        popExitTransition = { slideOutHorizontally(tween(280, easing = FastOutSlowInEasing)) { it / 5 } + fadeOut(tween(280)) }
    ) {

        // ── License ────────────────────────────────────────────────────────────
        composable("license") {
            // Gets the live license state so the screen can show the current status before the
            // user is sent on.
            LicenseScreen(
                licenseState = licState,
                onLicenseValidated = {
                    navController.navigate("home") {
                        // Removes "license" from the back stack, so Back from home leaves the app
                        // instead of reopening the license screen.
                        popUpTo("license") { inclusive = true }
                    }
                }
            )
        }

        // ── Home ───────────────────────────────────────────────────────────────
        composable("home") {
            // If the state is anything other than Licensed, a blank remaining-time text is passed.
            HomeScreen(
                onNavigate      = { route -> navController.navigate(route) },
                licenseRemaining = (licState as? LicenseState.Licensed)?.remaining ?: ""
            )
        }

        // ── Module screens ─────────────────────────────────────────────────────
        composable("idmt")
            { IdmtScreen         { navController.popBackStack() } }
        composable("vip200")
            { Vip200Screen       { navController.popBackStack() } }
        composable("vip300")
            { Vip300Screen       { navController.popBackStack() } }
        composable("ct")
            { CtRatioScreen      { navController.popBackStack() } }
        composable("transformer")
            { TransformerScreen      { navController.popBackStack() } }
        composable("hvcable")
            { HvCableScreen      { navController.popBackStack() } }
        composable("vidar")
            { VidarScreen        { navController.popBackStack() } }
        composable("torque")
            { TorqueScreen       { navController.popBackStack() } }
        composable("tlf")
            { TlfScreen          { navController.popBackStack() } }
        composable("terasaki_ocr_checker")
            { TerasakiOcrCheckerScreen { navController.popBackStack() } }
        composable("lvcb")
            { LvCbScreen         { navController.popBackStack() } }
        composable("curveid")
            { CurveIdScreen      { navController.popBackStack() } }
        composable("power")
            { PowerSystemScreen  { navController.popBackStack() } }
        composable("relays")
            { RelaysScreen       { navController.popBackStack() } }
        composable("relaywiring")
            { RelayWiringCheckerScreen { navController.popBackStack() } }
        composable("neders")
            { NederPortsScreen   { navController.popBackStack() } }
        composable("forum")
            { ForumScreen        { navController.popBackStack() } }
        composable("cables")
            { CablesScreen       { navController.popBackStack() } }
    }
}
