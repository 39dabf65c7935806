package app.ads.mediation

fun interface InitializationListener {
    fun onInitialized()
}
