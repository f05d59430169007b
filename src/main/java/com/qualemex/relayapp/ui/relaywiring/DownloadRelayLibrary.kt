package com.qualemex.relayapp.ui.relaywiring

import android.content.Context

import java.io.File

import org.json.JSONObject

/**
 * Download the whole relay library (pack figures + the DDB family files).
 * Everything is staged in a scratch directory and moved into place only once
 * every file is down. Call from Dispatchers.IO. [onProgress] reports
 * (done, total, currentFile).
 */
fun downloadRelayLibrary(context: Context, onProgress: (Int, Int, String) -> Unit): Result<Int> =
    try {
        // Clearing first removes anything left by an earlier failed run, so no stale file gets
        // moved into place.
        val staging = File(context.filesDir, "relaylib.tmp").apply { deleteRecursively(); mkdirs() }
        val base = "https://toolbox.example/relaylib"
        var done = 0

        // 1. the library index
        val indexJson = RelayLibrary.fetchText("$base/index.json")
        File(staging, "index.json").writeText(indexJson)
        val packs = RelayLibrary.parseIndex(indexJson)

        // 2. every pack + the figures its manifest names
        val downloads = mutableListOf<Pair<String, File>>()
        // The total grows as each manifest is read. With 3 packs and 4 figures in the first, the
        // first report is (1, 7).
        packs.forEach { metaPack ->
            val dir = within(staging, File(staging, metaPack.id)).apply { mkdirs() }
            val pj = RelayLibrary.fetchText("$base/${metaPack.id}/pack.json")
            File(dir, "pack.json").writeText(pj)
            RelayLibrary.Pack(metaPack.id, JSONObject(pj)).figures.forEach { f ->
                downloads += "$base/${metaPack.id}/${f.file}" to within(dir, File(dir, f.file))
            }
            done++
            onProgress(done, packs.size + downloads.size, metaPack.id)
        }
        // 3. the DDB family files (listed in index.json)
        DdbLibrary.parseFamilies(JSONObject(indexJson)).forEach { f ->
            downloads += "$base/${f.file}" to within(staging, File(staging, f.file))
        }
        // 4. the files themselves
        val total = packs.size + downloads.size
        downloads.forEach { (url, dest) ->
            dest.parentFile?.mkdirs()
            RelayLibrary.fetchBytes(url, dest)
            done++
            onProgress(done, total, dest.name)
        }

        // 5. move into place — only now is the live library touched
        val live = RelayLibrary.dir(context)
        // This is reached only after every fetch succeeded. Any earlier exception leaves the live
        // library as it was.
        live.deleteRecursively()
        if (!staging.renameTo(live)) error("could not move library into place")
        DdbLibrary.clearCache()
        Result.success(packs.size)
    } catch (e: Exception) {
        // Every failure, including a rejected path, is returned rather than thrown.
        Result.failure(e)
    }

/** Returns [child] if it lies below [base]; fails otherwise. */
private fun within(base: File, child: File): File {
    val root = base.canonicalFile.path
    val path = child.canonicalFile.path
    // The separator suffix rejects sibling folders that share the prefix, and also a child that
    // resolves to base itself.
    if (!path.startsWith(root + File.separator)) error("path outside library folder: ${child.path}")
    return child
}
