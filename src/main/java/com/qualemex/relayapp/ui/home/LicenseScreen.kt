/*
 * Draws the licensing screen and picks its body from the LicenseState it is given: a name field
 * for requesting a device code; a code and token panel for awaiting, invalid or expired licences;
 * a revoked notice; or, once licensed, only a hand-off to the caller. Every action goes to one
 * LicenseValidator, launched on the screen's coroutine scope. Nothing here writes licenseState, so
 * any result of those calls must come back through that parameter. Local state holds only the
 * typed name, the token text, the last activation error and whether the code was copied.
 */
package com.qualemex.relayapp.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualemex.relayapp.licensing.LicenseState
import com.qualemex.relayapp.licensing.LicenseValidator
import com.qualemex.relayapp.ui.components.BrandHeader
import com.qualemex.relayapp.ui.components.BtsTextField
import com.qualemex.relayapp.ui.theme.Bts
import com.qualemex.relayapp.ui.theme.BtsAccents
import kotlinx.coroutines.launch

/**
 * The caller owns licenseState and must pass a new value to move the screen between branches;
 * onLicensed is the only way this screen reports success outward.
 */
@Composable
fun LicenseScreen(
    licenseState: LicenseState,
    onLicensed: () -> Unit
) {
    val context = LocalContext.current
    // The validator is remembered without keys, so one instance serves every recomposition and is
    // rebuilt only when LicenseScreen leaves composition and returns.
    val licenseValidator = remember { LicenseValidator(context) }
    // Validator calls are launched on this scope, so they are cancelled if the screen leaves
    // composition before they finish.
    val scope = rememberCoroutineScope()
    val clipboardManager = LocalClipboardManager.current

    // These four values are remembered at the top of the screen, not inside a branch, so they
    // survive a move between states (for example from AwaitingLicense to Invalid) until
    // LicenseScreen itself leaves composition.
    var usernameInput by remember { mutableStateOf("") }
    var tokenInput by remember { mutableStateOf("") }
    // Null means no activation failure to show; any edit or paste of the token sets it back to
    // null.
    var tokenError by remember { mutableStateOf<String?>(null) }
    var codeCopied by remember { mutableStateOf(false) }

    val c = Bts.colors
    // The red accent is shared by the error card tint and border, the token error text and the
    // revoked icon.
    val red = BtsAccents.red.on(c)
    val green = BtsAccents.green.on(c)

    Surface(modifier = Modifier.fillMaxSize(), color = c.background) {
        Column(modifier = Modifier.fillMaxSize()) {
            BrandHeader()
            // weight(1f) gives this column all the height left under BrandHeader, and because
            // padding comes after verticalScroll, the 24dp inset scrolls with the content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "License Required",
                    color = c.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                Spacer(Modifier.height(8.dp))

                Text(
                    "This app is licensed per device",
                    color = c.textSecondary,
                    fontSize = 13.sp
                )

                Spacer(Modifier.height(32.dp))

                // Each branch covers one state; the AwaitingLicense, Invalid and Expired states
                // share a single layout and differ only in the inline error card.
                when (licenseState) {
                    is LicenseState.NoUsername -> {
                        Text(
                            "Enter your name to generate a device code",
                            color = c.textSecondary,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(16.dp))

                        // The name stays local until the button is pressed; nothing is sent on
                        // each keystroke.
                        BtsTextField(
                            value = usernameInput,
                            onValueChange = { usernameInput = it },
                            label = "Your Name",
                            modifier = Modifier.fillMaxWidth(),
                            accent = c.brand,
                            keyboardType = KeyboardType.Text,
                            fontSize = 14.sp
                        )

                        Spacer(Modifier.height(16.dp))

                        // A name of only spaces, such as "   ", counts as blank, so the button is
                        // disabled and the click guard skips the launch.
                        Button(
                            onClick = {
                                if (usernameInput.isNotBlank()) {
                                    scope.launch {
                                        // The device code is not returned here; the screen moves
                                        // on only when a new licenseState arrives with the code.
                                        licenseValidator.generateDeviceCode(usernameInput)
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = usernameInput.isNotBlank(),
                            colors = brandButtonColors()
                        ) {
                            Text("Get Device Code", fontWeight = FontWeight.SemiBold)
                        }
                    }

                    is LicenseState.AwaitingLicense,
                    is LicenseState.Invalid,
                    is LicenseState.Expired -> {
                        // The three state types each carry their own username and deviceCode, so
                        // each is read by smart cast; the else arm supplies an empty string only
                        // to complete the expression.
                        val username = when (licenseState) {
                            is LicenseState.AwaitingLicense -> licenseState.username
                            is LicenseState.Invalid -> licenseState.username
                            is LicenseState.Expired -> licenseState.username
                            else -> ""
                        }
                        val deviceCode = when (licenseState) {
                            is LicenseState.AwaitingLicense -> licenseState.deviceCode
                            is LicenseState.Invalid -> licenseState.deviceCode
                            is LicenseState.Expired -> licenseState.deviceCode
                            else -> ""
                        }

                        // Inline error for invalid / expired attempts
                        val inlineError = when (licenseState) {
                            is LicenseState.Expired ->
                                "Your licence has expired. Paste a renewal token to continue."
                            is LicenseState.Invalid ->
                                "That licence token is invalid for this device. Check it and try again."
                            else -> null
                        }
                        // Only Expired and Invalid set inlineError, so a plain AwaitingLicense
                        // state shows no card and no extra 16dp spacer.
                        if (inlineError != null) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(containerColor = c.tint(red)),
                                border = BorderStroke(1.dp, red.copy(alpha = 0.4f))
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(inlineError, color = c.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                            Spacer(Modifier.height(16.dp))
                        }

                        // The username shown comes from the state, not from usernameInput, so it
                        // reflects whatever name the validator holds.
                        Text("Username: $username", color = c.textSecondary)

                        Spacer(Modifier.height(16.dp))

                        androidx.compose.material3.Text(
                            "Your Device Code:",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = c.textPrimary
                        )

                        Spacer(Modifier.height(8.dp))

                        // The code is set in a monospace bold face so that characters of similar
                        // shape stay distinct when the user reads or retypes it.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = c.cardAlt),
                            border = BorderStroke(1.dp, c.border)
                        ) {
                            Row(
                                modifier = Modifier.padding(16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    deviceCode,
                                    style = MaterialTheme.typography.headlineMedium.copy(
                                        fontFamily = FontFamily.Monospace,
                                        fontWeight = FontWeight.Bold
                                    ),
                                    color = c.brand
                                )
                            }
                        }

                        // ---- Copy-code button (icon + persistent confirmation) ----
                        Spacer(Modifier.height(8.dp))
                        // The click copies the exact deviceCode to the clipboard and sets
                        // codeCopied; nothing resets that flag, so the muted colours and "Copied
                        // ✓" label stay until the screen leaves composition.
                        OutlinedButton(
                            onClick = {
                                clipboardManager.setText(AnnotatedString(deviceCode))
                                codeCopied = true
                            },
                            modifier = Modifier.fillMaxWidth(),
                            colors = androidx.compose.material3.ButtonDefaults.outlinedButtonColors(
                                contentColor = if (codeCopied) c.textSecondary else c.brand
                            ),
                            border = BorderStroke(1.dp, if (codeCopied) c.border else c.brand)
                        ) {
                            // The check icon and its 6dp gap are added only after a copy, so the
                            // button's content widens at that point.
                            if (codeCopied) {
                                Icon(Icons.Default.Check, contentDescription = null,
                                    modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(6.dp))
                            }
                            // Before a copy the label comes from the lic_copy_code string
                            // resource; after a copy it is a fixed literal.
                            Text(
                                if (codeCopied) "Copied ✓"
                                else androidx.compose.ui.res.stringResource(
                                    com.qualemex.relayapp.R.string.lic_copy_code),
                                fontWeight = FontWeight.SemiBold
                            )
                        }

                        Spacer(Modifier.height(24.dp))

                        Text(
                            "Send this code to obtain your license token",
                            color = c.textSecondary,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(6.dp))

                        Text(
                            "By activating you agree to the licence terms at vendor.example/terms",
                            color = c.textSecondary,
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp
                        )

                        // The request button needs a non-blank device code, so it stays disabled
                        // when the state carries an empty code.
                        Spacer(Modifier.height(12.dp))

                        // Pre-filled, ready-to-send message; falls back to the clipboard
                        // when no email app is installed.
                        Button(
                            onClick = {
                                val subject = "Relay Toolbox licence request"
                                val body = "Name: $username\n" +
                                    "Device code: $deviceCode\n" +
                                    "Licence wanted: 7-day trial / full\n\n" +
                                    "Keys are issued subject to the licence terms at vendor.example/terms.\n\n" +
                                    "(Sent from Relay Toolbox — reply with the licence key to paste back into the app.)"
                                val uri = android.net.Uri.parse(
                                    "mailto:info@vendor.example" +
                                        "?subject=" + android.net.Uri.encode(subject) +
                                        "&body=" + android.net.Uri.encode(body))
                                val send = android.content.Intent(
                                    android.content.Intent.ACTION_SENDTO, uri).apply {
                                    // The subject and body travel both in the mailto query,
                                    // encoded by Uri.encode so that a space becomes %20 and each
                                    // newline %0A, and as EXTRA_SUBJECT and EXTRA_TEXT, which
                                    // gives the receiving app either source to read.
                                    putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
                                    putExtra(android.content.Intent.EXTRA_TEXT, body)
                                }
                                try {
                                    // ACTION_SENDTO with a mailto URI is matched only by apps that
                                    // handle that scheme, so this throws ActivityNotFoundException
                                    // when none is installed.
                                    context.startActivity(send)
                                } catch (e: android.content.ActivityNotFoundException) {
                                    // The fallback copies the same subject and body, with a To
                                    // line prepended, as one plain-text block the user can paste
                                    // into any mail client.
                                    clipboardManager.setText(AnnotatedString(
                                        "To: info@vendor.example\nSubject: $subject\n\n$body"))
                                    // LENGTH_LONG is used because the message tells the user where
                                    // the copied text must be sent.
                                    android.widget.Toast.makeText(
                                        context,
                                        "No email app found — request copied to clipboard, paste it into an email to info@vendor.example.",
                                        android.widget.Toast.LENGTH_LONG
                                    ).show()
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = deviceCode.isNotBlank(),
                            colors = brandButtonColors()
                        ) {
                            Text("Send Request", fontWeight = FontWeight.SemiBold)
                        }

                        // The token field trims on every change, so pasted text such as "  ABC\n"
                        // is stored as "ABC"; as a side effect, a space typed at the very end is
                        // dropped at once.
                        Spacer(Modifier.height(24.dp))

                        // Large, wrapping token field
                        OutlinedTextField(
                            value = tokenInput,
                            onValueChange = {
                                tokenInput = it.trim()
                                tokenError = null
                            },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = FontFamily.Monospace),
                            label = { Text("License Token") },
                            placeholder = { Text("Paste your license token here") },
                            maxLines = 4,
                            minLines = 2,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = c.textPrimary,
                                unfocusedTextColor = c.textPrimary,
                                focusedBorderColor = c.brand,
                                unfocusedBorderColor = c.border,
                                cursorColor = c.brand,
                                focusedLabelColor = c.brand,
                                unfocusedLabelColor = c.textSecondary
                            )
                        )
                        // getText() is null when the clipboard holds no text, and the let block
                        // then leaves the token and error untouched; otherwise the pasted text
                        // replaces the field's contents instead of being inserted at the cursor.
                        TextButton(
                            onClick = {
                                clipboardManager.getText()?.text?.let {
                                    tokenInput = it.trim()
                                    tokenError = null
                                }
                            },
                            colors = ButtonDefaults.textButtonColors(contentColor = c.brand)
                        ) {
                            Text(androidx.compose.ui.res.stringResource(
                                com.qualemex.relayapp.R.string.lic_paste_token))
                        }

                        // The error line appears only after a failed activation and disappears on
                        // the next edit or paste, because both clear tokenError.
                        if (tokenError != null) {
                            Spacer(Modifier.height(4.dp))
                            Text(tokenError!!, color = red)
                        }

                        Spacer(Modifier.height(16.dp))

                        // Activation is offered only for a non-blank token; as tokenInput is
                        // trimmed, whitespace alone never enables it.
                        Button(
                            onClick = {
                                scope.launch {
                                    // activateFromToken returns a Boolean. On true nothing changes
                                    // here, because the move to Licensed must arrive through
                                    // licenseState; on false the fixed message below is shown.
                                    val success = licenseValidator.activateFromToken(tokenInput)
                                    if (!success) {
                                        // This message replaces any earlier one and stays until
                                        // the token is edited or pasted again, even if a later
                                        // state update comes in.
                                        tokenError = "Invalid token. Please check and try again."
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = tokenInput.isNotBlank(),
                            colors = brandButtonColors()
                        ) {
                            Text(
                                androidx.compose.ui.res.stringResource(
                                    com.qualemex.relayapp.R.string.lic_activate),
                                fontWeight = FontWeight.SemiBold
                            )
                        }

                        // Regenerates the device code, after which the request can be resent.
                        Spacer(Modifier.height(16.dp))
                        // The click only asks the validator; the new code appears when
                        // licenseState changes, and the token field and copy flag keep their
                        // current values.
                        TextButton(
                            onClick = { scope.launch { licenseValidator.resetDevice() } },
                            colors = ButtonDefaults.textButtonColors(contentColor = c.textSecondary)
                        ) { Text("Regenerate device code") }
                    }

                    is LicenseState.Revoked -> {
                        // Keyed on Unit, the revocation check runs once each time the Revoked
                        // branch enters composition, not on every recomposition.
                        LaunchedEffect(Unit) {
                            licenseValidator.checkRevoked()
                        }
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = c.tint(red)),
                            border = BorderStroke(1.dp, red.copy(alpha = 0.5f))
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The icon has no content description, so screen readers go by the
                                // message text below it.
                                Icon(Icons.Default.Block, null, tint = red, modifier = Modifier.size(32.dp))
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    androidx.compose.ui.res.stringResource(
                                        com.qualemex.relayapp.R.string.lic_revoked_msg),
                                    color = c.textPrimary, textAlign = TextAlign.Center,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Spacer(Modifier.height(8.dp))
                                // BasicText sets the hint at 12sp with a 17sp line height; the
                                // colour, size and alignment come only from this TextStyle.
                                androidx.compose.foundation.text.BasicText(
                                    androidx.compose.ui.res.stringResource(
                                        com.qualemex.relayapp.R.string.lic_revoked_hint),
                                    style = androidx.compose.ui.text.TextStyle(
                                        color = c.textSecondary, fontSize = 12.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 17.sp)
                                )
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        // Retrying is manual; the automatic check above does not repeat while the
                        // screen stays in the Revoked state.
                        TextButton(
                            onClick = { scope.launch { licenseValidator.retryAfterRevocation() } },
                            colors = ButtonDefaults.textButtonColors(contentColor = c.textSecondary)
                        ) {
                            Text("Check again")
                        }
                    }

                    is LicenseState.Licensed -> { LaunchedEffect(Unit) { onLicensed() } }
                }
            }
        }
    }
}

// Brand primary action with a muted disabled state.
@Composable
private fun brandButtonColors(): ButtonColors {
    // The same colours are used by the Get Device Code, Send Request and Activate buttons, so a
    // change here restyles all three.
    val c = Bts.colors
    // The disabled colours apply whenever a caller passes enabled = false, such as a blank name, a
    // blank device code or an empty token.
    return ButtonDefaults.buttonColors(
        containerColor = c.brand,
        contentColor = c.onBrand,
        disabledContainerColor = c.cardAlt,
        disabledContentColor = c.textMuted
    )
}
