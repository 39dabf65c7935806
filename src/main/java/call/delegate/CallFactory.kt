/*
 * Wraps this call in a RepeatableCall that answers with the given content.
 */
package call.delegate

import call.ClientCall

import io.ktor.utils.io.ByteReadChannel

fun ClientCall.wrapWithContent(content: ByteReadChannel): ClientCall =
    RepeatableCall(client(), content, this)
