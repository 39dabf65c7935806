/*
 * The two focus choices: the centre, or a point that was touched.
 */
package app.camera.settings

/** Where the camera focuses: the centre, or a point the user touched. */
enum class Alignment {
    CENTER, NON_CENTER
}
