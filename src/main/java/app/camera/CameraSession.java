package app.camera;

import com.dorvira.camera_common.camera1.view.FrameRequest;

/**
 * CameraManager implements this. There, exposure progress 50 means zero compensation, and 0 and
 * 100 reach the device limits.
 */
public interface CameraSession {

    /**
     * 카메라 설정.
     *
     * @return 카메라 설정 인스턴스
     */
    CameraConfig getCameraConfig();

    /**
     * 현재 Preview를 이미지로 추출합니다.
     *
     * @param imageRequest 이미지 추출 요청 데이터
     */
    void setPreviewView(FrameRequest imageRequest);

    /**
     * 카메라의 노출 레벨을 설정합니다.
     *
     * @param progress 노출 레벨(0~100)
     */
    void setExposureCompensation(int progress);
}
