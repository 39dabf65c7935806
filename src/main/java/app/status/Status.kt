/*
 * Sealed set of four singleton states: idle, loading, ready and failed.
 */
package app.status

sealed class Status : State() {

    object Idle : Status()
    object Loading : Status()
    object Ready : Status()
    object Failed : Status()

}
