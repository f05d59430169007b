/*
 * Loads the full family for the given metadata through DdbLibrary; the result is nullable.
 */
package com.qualemex.relayapp.ui.relaywiring

import android.content.Context

internal suspend fun loadFamily(context: Context, meta: DdbLibrary.FamilyMeta): DdbLibrary.Family? =
    DdbLibrary.load(context, meta)
