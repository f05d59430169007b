package com.qualemex.relayapp.ui.relaywiring

import android.content.Context

/** Loads a pack's full data. */
suspend fun loadPack(ctx: Context, meta: RelayLibrary.PackMeta): RelayLibrary.Pack? =
    RelayLibrary.loadPack(ctx, meta.id)
