/*
 * Five states in declaration order, so LANDING has ordinal 0 and BOTTOM ordinal 4.
 */
package orientation

/** How the device is held: flat on its back (LANDING), upright (TOP), upside down, or on a side. */
enum class Orientation {
    LANDING, LEFT, RIGHT, TOP, BOTTOM
}
