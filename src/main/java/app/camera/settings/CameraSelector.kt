/*
 * Keeps track of the selected camera and cycles through all of them. Construction reads each
 * camera's info from the platform, groups the ids by facing and hands them to the FRONT and BACK
 * constants. switchCamera asks the current facing to step to its next id, or to hand over to the
 * other facing after its last one. Those constants are enum singletons, so their id lists and
 * current ids are shared by every selector.
 */
package app.camera.settings

import android.hardware.Camera
import android.hardware.Camera.CameraInfo

class CameraSelector(facingId: Int) {

    private data class CameraAndId(val id: Int, val info: CameraInfo)

    var currentFacing: CameraFacing
        private set

    fun switchCamera(): CameraSelector {
        currentFacing = currentFacing.advanceCamera()
        return this
    }

    init {
        // Any facingId other than the front one's starts on BACK.
        currentFacing = CameraFacing.FRONT.takeIf { facingId == it.facingId } ?: CameraFacing.BACK

        val cameraList = arrayListOf<CameraAndId>()
        for (id in 0..Camera.getNumberOfCameras() - 1) {
            val cameraInfo = CameraInfo()
            Camera.getCameraInfo(id, cameraInfo)
            cameraList.add(CameraAndId(id, cameraInfo))
        }

        cameraList.groupBy {
            it.info.facing
        }.forEach { (facing, camera) ->
            if (facing == CameraFacing.FRONT.facingId) {
                CameraFacing.FRONT.updateIds(camera.map { it.id })
            } else if (facing == CameraFacing.BACK.facingId) {
                CameraFacing.BACK.updateIds(camera.map { it.id })
            }
        }
    }

    enum class CameraFacing(val facingId: Int, private var cameraIds: List<Int> = emptyList()) {
        FRONT(CameraInfo.CAMERA_FACING_FRONT),
        BACK(CameraInfo.CAMERA_FACING_BACK);

        var currentId = -1
            private set

        fun updateIds(ids: List<Int>) {
            // An empty list keeps the old current id, which is -1 if no ids ever arrived.
            currentId = if (ids.isNotEmpty()) ids[0] else currentId
            cameraIds = ids
        }

        /**
         * Example: BACK ids [0, 2] at 0 moves to 2 and stays BACK. From 2, the last id, BACK
         * rewinds to 0 and FRONT is returned with its own current id as it was.
         */
        fun advanceCamera(): CameraFacing {
            val index = cameraIds.indexOf(currentId)
            if (index < cameraIds.size - 1 && index != -1) {
                currentId = cameraIds[index + 1]
                return this
            }
            return nextFacing()
        }

        fun isLastCamera(): Boolean {
            return cameraIds.indexOf(currentId) >= cameraIds.size - 1
        }

        private fun nextFacing(): CameraFacing {
            updateIds(cameraIds)
            return when (this) {
                FRONT -> BACK
                BACK -> FRONT
            }
        }
    }
}
