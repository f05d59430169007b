/*
 * Builds the app's navigation host, mapping each string route to its screen and setting
 * slide-and-fade transitions for forward and back moves. One LicenseValidator's licence state is
 * collected into a Compose State that goes to the licence screen, the home screen and two module
 * destinations. Navigation starts at "license", and a successful licence moves the user to "home"
 * while dropping the licence entry. Module routes delegate to destination or route objects that
 * receive the shared NavHostController, and two simple screens are built inline with a back
 * callback.
 */
package com.qualemex.relayapp.navigation

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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

@Composable
fun NavGraph(navController: NavHostController) {
    // The validator is built from the Android context of the current composition.
    val context   = LocalContext.current
    // With no keys, remember creates the validator once and keeps it across recompositions;
    // without it, each recomposition would build a new validator and a new flow to collect.
    val validator = remember { LicenseValidator(context) }
    // Until the flow emits, the state reads NoUsername. The destination classes take the State
    // itself, so they read the current value when they compose.
    val licState  = validator.licenseState.collectAsState(initial = LicenseState.NoUsername)

    // The start is fixed: "license" shows a stored licence as Licensed and sends the user on to
    // "home" itself, so the graph is never rebuilt when the flow emits.
    val startDestination = "license"

    // Screen transitions — 280ms slide + fade, 140ms fade for the overlapping screen
    NavHost(navController = navController, startDestination = startDestination,
        enterTransition   = { slideInHorizontally(tween(280, easing = FastOutSlowInEasing)) { it / 5 } + fadeIn(tween(280)) },
        exitTransition    = { fadeOut(tween(140)) },
        popEnterTransition= { fadeIn(tween(140)) },
        popExitTransition = { slideOutHorizontally(tween(280, easing = FastOutSlowInEasing)) { it / 5 } + fadeOut(tween(280)) }
    ) {

        // ── License ────────────────────────────────────────────────────────────
        composable("license") {
            // Reading licState.value inside this lambda makes the licence screen recompose
            // whenever the flow emits a new state.
            LicenseScreen(
                licenseState = licState.value,
                onLicensed = {
                    navController.navigate("home") {
                        // Inclusive popUpTo removes "license" from the back stack, so pressing
                        // back on home leaves the graph instead of reopening the licence screen.
                        popUpTo("license") { inclusive = true }
                    }
                }
            )
        }

        // ── Home ───────────────────────────────────────────────────────────────
        composable("home") { entry -> with(HomeDestination(navController, licState)) { Content(entry) } }

        // ── Module screens ─────────────────────────────────────────────────────
        composable("forum") { entry -> with(ForumDestination(navController)) { Content(entry) } }
        // Route classes take the AnimatedContentScope (this) and the back-stack entry as Render
        // arguments, while destination classes call Content with the entry inside with.
        composable("lvcb") { entry -> LvcbRoute(navController).Render(this, entry) }
        composable("terasaki_ocr_checker") { entry -> TerasakiOcrCheckerRoute(navController).Render(this, entry) }
        composable("ct") { entry -> with(CtDestination(navController)) { Content(entry) } }
        composable("power") { entry -> PowerRoute(navController).Render(this, entry) }
        // These destinations are called directly with the scope and entry, so they are invoked as
        // functions.
        composable("hvcable") { entry -> NavGraphHvTestDestination(navController)(this, entry) }
        composable("vidar") { entry -> NavGraphVidarDestination(navController)(this, entry) }
        composable("cables") { entry -> with(CableCalcDestination(navController)) { Content(entry) } }
        composable("idmt") { entry -> with(IdmtDestination(navController)) { Content(entry) } }
        composable("curveid") { entry -> CurveIdRoute(navController).Render(this, entry) }
        composable("vip200") { entry -> with(Vip200Destination(navController)) { Content(entry) } }
        composable("vip300") { entry -> with(Vip300Destination(navController)) { Content(entry) } }
        composable("relays") { entry -> RelaysRoute(navController).Render(this, entry) }
        composable("neders") { entry -> with(NedersDestination(navController, licState)) { Content(entry) } }
        // Torque and TLF get only a back callback that pops the back stack, returning to the
        // screen that opened them.
        composable("torque")
            { TorqueScreen       { navController.popBackStack() } }
        composable("tlf")
            { TlfScreen          { navController.popBackStack() } }
        composable("transformer") { entry -> NavGraphTransformerDestination(navController)(this, entry) }
        // Like home and neders, relay wiring receives the licence State along with the controller.
        composable("relaywiring") { entry -> RelayWiringRoute(navController, licState).Render(this, entry) }
    }
}
