package mvp

/**
 * The front menu screen, as seen by [FrontPresenter].
 */
interface FrontView
