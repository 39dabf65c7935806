/*
 * Forwards every Request member to origin, except call(), which returns the wrapping call.
 */
package call.delegate

import attributes.CallAttributes

import call.ClientCall

import request.Request

internal class DelegatingRequest(
    private val call: ClientCall,
    private val origin: Request
) : Request by origin {

    override fun call(): ClientCall = call

    override fun attributes(): CallAttributes = origin.attributes()

}
