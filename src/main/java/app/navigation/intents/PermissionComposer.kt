package app.navigation.intents

import J2.a_2
import J2.b_2
import n3.k_2

/**
 * Called by requestPermissions with the requester's full permission array, unchanged.
 */
fun composePermissionRequest(
    helper: b_2,
    permissions: Array<out String>
): k_2<a_2> {
    return composeRequest(helper, permissions)
}

private fun composeRequest(
    helper: b_2,
    permissions: Array<out String>
): k_2<a_2> {
    return k_2.T(Any())
        .h(helper.d(*permissions))
}
