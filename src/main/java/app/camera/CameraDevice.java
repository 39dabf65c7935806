package app.camera;

import android.hardware.Camera;

/**
 * In CameraHardware, every call catches RuntimeException and reports false instead of throwing.
 * getParameters reports null instead.
 */
public interface CameraDevice {
    boolean autoFocus(Camera.AutoFocusCallback callback);

    boolean enableShutterSound(boolean enabled);

    boolean isReleased();

    boolean cancelAutoFocus();

    /**
     * Camera1에서 Built-in setParameters 메소드를 감싸는 메소드 입니다.
     * RuntimeException이 발생할 경우 false를 반환합니다.
     *
     * @param parameters 적용할 파라미터
     * @return setParameters의 성공여부
     */
    boolean setParameters(Camera.Parameters parameters);

    boolean takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg);

    boolean setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback);

    Camera.Parameters getParameters();
}
