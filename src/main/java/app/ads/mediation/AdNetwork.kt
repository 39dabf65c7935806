package app.ads.mediation

enum class AdNetwork {
    MAX
}
