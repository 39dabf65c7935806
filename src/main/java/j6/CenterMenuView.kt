package j6

/**
 * The notice page, as seen by [CenterMenuPresenter].
 */
interface CenterMenuView {
    fun loadHostUrl(hostUrl: String)
}
