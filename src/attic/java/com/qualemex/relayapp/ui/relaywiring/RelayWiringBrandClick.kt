package com.qualemex.relayapp.ui.relaywiring

/** Tap on a brand row: passes the brand to [onBrand]. */
private class RelayWiringBrandClick internal constructor(
    private val onBrand: (String) -> Unit,
    private val brand: String,
) : Function0<Unit> {
    /**
     * The brand is fixed when the row is built, so each tap reports its own row's brand.
     */
    override fun invoke() {
        onBrand(brand)
    }
}
