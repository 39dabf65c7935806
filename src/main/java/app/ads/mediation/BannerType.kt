package app.ads.mediation

enum class BannerType {
    Rect, Mrec
}
