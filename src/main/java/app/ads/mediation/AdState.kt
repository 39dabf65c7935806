package app.ads.mediation

enum class AdState {
    IDLE, LOADING, READY_TO_SHOW, SHOWING
}
