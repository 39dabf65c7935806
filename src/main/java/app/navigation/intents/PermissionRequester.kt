package app.navigation.intents

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * [PermissionRequester]는 특정 권한을 확인 및 요청하기 위한 범용 추상 클래스입니다.
 *
 * 아래와 같이 정해진 권한 묶음에 따라 각 권한을 요청할 수 있습니다.
 * - [CameraPermission]
 * - [StoragePermission]
 * - [CameraStoragePermission]
 * - [LocationPermission]
 *
 *
 */
abstract class PermissionRequester private constructor(val permissions: Array<String>) {

    /**
     * Holds the latest request. requestPermissions checks it before starting another, and the
     * result handler disposes it.
     */
    private var subscription: Disposable? = null

    private val noopGrant: () -> Unit = {}
    private val noopRevoke: () -> Unit = {}
    private val noopResult: (List<String>) -> Unit = {}

    /**
     * 설정된 권한 중 부여되지 않은 권한이 있는 지 판단합니다.
     */
    fun isMissingPermissions(context: Context): Boolean {
        return !this.hasPermissions(context)
    }

    /**
     * 현재까지 설정된 권한이 모두 부여되었는 지 판단합니다.
     */
    fun hasPermissions(context: Context): Boolean {
        // An empty permission array counts as granted, since all is true on an empty collection.
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * 권한 요청 매커니즘.
     *
     * 이전 요청이 처리되지 않았거나 종료되지 않은 동안은 다른 권한 요청이 이루어지지 않습니다.
     *
     * [activity]는 권한 요청에 사용할 액티비티입니다.
     * [onGranted]는 모든 권한이 부여된 경우 호출됩니다.
     * [onShowRationale]는 거부된 권한이 모두 권한 설명을 표시해야 하는 경우 호출됩니다.
     * [onDenied]는 거부된 권한 중 권한 설명을 표시하지 않는 권한이 있는 경우, 거부된 권한 목록과 함께 호출됩니다.
     */
    fun requestPermissions(
        activity: FragmentActivity,
        onGranted: () -> Unit,
        onShowRationale: () -> Unit,
        onDenied: (List<String>) -> Unit
    ) {
        // 진행 중인 요청이 있으면 새 요청을 하지 않습니다.
        if (this.subscription?.isDisposed == false) return
        // A new helper is built for each request from the given activity.
        val helper = RxPermissions(activity)
        val observable = composePermissionRequest(helper, this.permissions).toList()
        // On error only the stack trace is printed, and none of the three callbacks runs.
        this.subscription = observable.subscribeBy(
            onError = { error: Throwable -> error.printStackTrace() },
            onSuccess = { permissionList: List<Permission> ->
                handlePermissionResult(
                    onGranted,
                    onDenied,
                    onShowRationale,
                    this,
                    permissionList
                )
            }

        )
    }

    /**
     * 카메라 권한을 요청하기 위한 클래스 타입입니다.
     */
    class CameraPermission : PermissionRequester(arrayOf(Manifest.permission.CAMERA))

    /**
     * 저장소 권한을 요청하기 위한 클래스 타입입니다.
     * 사용자의 안드로이드 버전에 따라 다른 권한 처리를 수행합니다.
     */
    class StoragePermission : PermissionRequester(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    )

    /**
     * 카메라, 저장소 권한을 요청하기 위한 클래스 타입입니다.
     */
    class CameraStoragePermission : PermissionRequester(
        CameraPermission().permissions + StoragePermission().permissions
    )

    /**
     * 위치 권한을 요청하기 위한 클래스 타입입니다.
     */
    class LocationPermission : PermissionRequester(
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    )

    /**
     * This list is shared by every requester instance; a listener stays in it until removeListener.
     */
    companion object {
        private val listeners = mutableListOf<PermissionListener>()

        /**
         * 사용 기기의 GPS,네트워크 중 하나가 활성화되었는 지 확인합니다.
         */
        fun isLocationEnabled(context: Context): Boolean {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        /**
         * 권한 요청결과를 전달받는 이벤트 리스너를 추가합니다.
         */
        fun addListener(listener: PermissionListener): Boolean {
            // MutableList.add always returns true, so a listener added twice is notified twice.
            return listeners.add(listener)
        }

        /**
         * 등록한 리스너를 제거합니다.
         */
        fun removeListener(listener: PermissionListener): Boolean = listeners.remove(listener)

        private fun handlePermissionResult(
            onPermissionsGranted: () -> Unit,
            onDenied: (List<String>) -> Unit,
            onShowRationale: () -> Unit,
            instance: PermissionRequester,
            permissionList: List<Permission>
        ) {
            // Listeners are told first, with the names of the granted entries, before any
            // callback runs.
            listeners.forEach { listener ->
                listener.onPermissionsResult(
                    permissionList.filter { it.granted }
                        .map { it.name }
                )
            }

            when {
                // This is checked first, so an empty result list calls onPermissionsGranted.
                permissionList.all { it.granted } -> {
                    onPermissionsGranted()
                }

                // Reached when some denied entry may not show a rationale; the first any is implied by the
                // second. The list passed on holds the names of all denied entries.
                permissionList.any { !it.granted }
                        && permissionList.any { !it.granted && !it.shouldShowRequestPermissionRationale } -> {
                    onDenied(permissionList.filter { !it.granted }
                        .map { it.name })
                }

                else -> {
                    // Denied entries exist here, and each of them may show a rationale.
                    onShowRationale()
                }
            }
            // This runs after whichever callback fired, for every outcome.
            instance.subscription?.dispose()
        }
    }

    /**
     * [PermissionListener]는 권한 요청 결과를 받기 위한 리스너 타입입니다.
     * [PermissionRequester.addListener]를 통해 등록하면 권한 요청 시 허용된 권한 목록을 수신합니다.
     */
    fun interface PermissionListener {
        fun onPermissionsResult(permissions: List<String>)
    }

}
