package com.qualemex.relayapp.ui.relaywiring

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decode a figure PNG for the on-screen relay card, downsampled by a power of two
 * until its width is at most 1600 px. Returns null if the file has not been downloaded.
 */
internal suspend fun figureCardBitmap(context: Context, packId: String, figure: RelayLibrary.Figure): Bitmap? =
    withContext(Dispatchers.IO) {
        val f = RelayLibrary.figureFile(context, packId, figure.file)
        if (!f.exists()) return@withContext null
        // A bounds-only decode reads the width without allocating pixels.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.path, opts)
        val cap = 1600
        var sample = 1
        // Only the width is capped. For example, 5000 px wide gives sample 4, so the image decodes
        // at 1250 px.
        while (opts.outWidth / sample > cap) sample *= 2
        BitmapFactory.decodeFile(f.path, BitmapFactory.Options().apply { inSampleSize = sample })
    }
