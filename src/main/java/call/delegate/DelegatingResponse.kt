/*
 * Presents an existing response under a different call and body. content() returns the supplied
 * channel and call() returns the new call. Headers, status, version and timestamps are read from
 * origin each time they are asked for.
 */
package call.delegate

import app.date.GmtDate

import attributes.CallAttributes

import call.ClientCall

import http.HeaderMap
import http.ProtocolVersion
import http.StatusCode

import io.ktor.utils.io.ByteReadChannel

import response.Response

internal class DelegatingResponse(
    private val call: ClientCall,
    private val content: ByteReadChannel,
    private val origin: Response
) : Response() {

    /**
     * Read once at construction and then reused, unlike the other members, which query origin on
     * every call.
     */
    private val attributes: CallAttributes = origin.attributes()
    override fun attributes(): CallAttributes = attributes
    override fun content(): ByteReadChannel = this@DelegatingResponse.content
    override fun headers(): HeaderMap = origin.headers()
    override fun requestTime(): GmtDate = origin.requestTime()
    override fun responseTime(): GmtDate = origin.responseTime()
    override fun status(): StatusCode = origin.status()
    override fun version(): ProtocolVersion = origin.version()
    override fun call(): ClientCall = call

}
