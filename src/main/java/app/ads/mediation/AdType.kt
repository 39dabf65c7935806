package app.ads.mediation

/** Which full-screen unit a gate shows: the intro preloaded at start-up, or the interstitial. */
enum class AdType {
    INTRO, INTERSTITIAL
}
