/*
 * Turns an RxPermissions helper and a set of permission names into a stream of Permission results,
 * one per requested name.
 */
package app.navigation.intents

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

fun composePermissionRequest(
    helper: RxPermissions,
    permissions: Array<out String>
): Observable<Permission> {
    return composeRequest(helper, permissions)
}

private fun composeRequest(
    helper: RxPermissions,
    permissions: Array<out String>
): Observable<Permission> {
    // The single placeholder item exists only to trigger the request through ensureEach.
    return Observable.just(Any())
        .compose(helper.ensureEach(*permissions))
}
