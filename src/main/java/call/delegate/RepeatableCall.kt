/*
 * Builds a call that reuses the original call's request and response data but serves the supplied
 * content channel.
 */
package call.delegate

import call.ClientCall

import client.Client

import io.ktor.utils.io.ByteReadChannel

internal class RepeatableCall(
    client: Client,
    content: ByteReadChannel,
    originCall: ClientCall
) : ClientCall(client) {
    init {
        // Passing this makes the request's and response's call() return this new call.
        setRequest(DelegatingRequest(this, originCall.request()))
        setResponse(DelegatingResponse(this, content, originCall.response()))
    }
}
