package com.qualemex.relayapp.ui.relaywiring

import android.content.Context

/** Load this pack's DDB family, if it has one. */
fun loadPackDdb(context: Context, packId: String): DdbLibrary.Family? =
    DdbLibrary.forPack(context, packId)?.let { DdbLibrary.load(context, it) }
