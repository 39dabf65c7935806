package app.ads.mediation

enum class RewardedAdState {
    IDLE, LOADING, READY_TO_SHOW, SHOWING
}
