package orientation;

/**
 * How the device is held: top edge up, upside down, on its left or right side, or lying flat.
 * OrientationSensor keeps one offset slot per value.
 */
public enum Orientation {
    TOP, BOTTOM, LEFT, RIGHT, LANDING
}
