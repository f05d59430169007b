/*
 * Fetches a JSON version manifest over HTTPS on the IO dispatcher and compares its versionCode
 * with the installed one. The outcome is one of three Result cases, and any exception or a
 * non-HTTPS apkUrl yields Unreachable. The connection is disconnected in a finally block whether
 * parsing succeeds or fails.
 */
package com.qualemex.relayapp.update

import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * In-app updater — checks the download server for a newer APK version.
 *
 * Queries the version manifest at [MANIFEST_URL] for version info.
 */
object UpdateChecker {

    /**
     * Callers branch on these three cases, and only UpdateAvailable carries manifest fields.
     */
    sealed interface Result {
        data class UpdateAvailable(val versionName: String, val notes: String, val apkUrl: String, val sizeBytes: Long) : Result
        data object UpToDate : Result
        data object Unreachable : Result
    }

    private const val MANIFEST_URL = "https://updates.example/toolbox-version.json"

    /**
     * Check the server for a newer version. Network and parse failures
     * return Unreachable.
     */
    suspend fun check(installedVersionCode: Long): Result = withContext(Dispatchers.IO) {
        try {
            val url = URL(MANIFEST_URL)
            val conn = (url.openConnection() as HttpsURLConnection).apply {
                // Timeouts are in milliseconds, so a stalled connect or read fails after about
                // five seconds and becomes Unreachable.
                connectTimeout = 5000
                readTimeout = 5000
                requestMethod = "GET"
            }

            return@withContext try {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(body)

                // getLong and getString throw when a key is missing, and the outer catch turns
                // that into Unreachable.
                val serverVersionCode = json.getLong("versionCode")
                val apkUrl = json.getString("apkUrl")

                // Require HTTPS for the download URL
                if (!apkUrl.startsWith("https://")) {
                    return@withContext Result.Unreachable
                }

                // Equal codes count as up to date: for example, server 12 against installed 12
                // gives UpToDate, while server 13 gives UpdateAvailable.
                if (serverVersionCode > installedVersionCode) {
                    Result.UpdateAvailable(
                        versionName = json.getString("versionName"),
                        notes = json.optString("notes", ""),
                        apkUrl = apkUrl,
                        sizeBytes = json.optLong("sizeBytes", 0L)
                    )
                } else {
                    Result.UpToDate
                }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            return@withContext Result.Unreachable
        }
    }
}
