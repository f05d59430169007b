package com.qualemex.relayapp.ui.theme

/** Режим оформления. День/Ночь имеют раздельные палитры; «Авто» следует за системой. */
enum class BtsThemeMode { AUTO, DAY, NIGHT }
