/*
 * Turns an AppLovin MaxError into this package's typed AdException by matching its numeric code,
 * so callers can branch on exception class instead of raw integers. Each listed code maps to its
 * own subclass and keeps the SDK message unchanged.
 */
package app.ads.mediation

import com.applovin.mediation.MaxError

/**
 * The mapping is one-to-one for the listed codes, so adding a new subclass needs both a new class
 * and a matching branch here.
 */
fun MaxError.toAdException(): AdException {
    return when (code) {
        -1000 -> AdErrorNeg1000(message)
        -1001 -> AdErrorNeg1001(message)
        -1009 -> AdErrorNeg1009(message)
        -4205 -> AdErrorNeg4205(message)
        -5001 -> AdErrorNeg5001(message)
        -5200 -> AdErrorNeg5200(message)
        -5201 -> AdErrorNeg5201(message)
        -5202 -> AdErrorNeg5202(message)
        -5203 -> AdErrorNeg5203(message)
        -5204 -> AdErrorNeg5204(message)
        -5205 -> AdErrorNeg5205(message)
        -5206 -> AdErrorNeg5206(message)
        -5207 -> AdErrorNeg5207(message)
        -5208 -> AdErrorNeg5208(message)
        -5209 -> AdErrorNeg5209(message)
        -5210 -> AdErrorNeg5210(message)
        -5211 -> AdErrorNeg5211(message)
        -5212 -> AdErrorNeg5212(message)
        -5213 -> AdErrorNeg5213(message)
        -5214 -> AdErrorNeg5214(message)
        -5302 -> AdErrorNeg5302(message)
        -5400 -> AdErrorNeg5400(message)
        -5601 -> AdErrorNeg5601(message)
        -5602 -> AdErrorNeg5602(message)
        -5603 -> AdErrorNeg5603(message)
        -24 -> AdErrorNeg24(message)
        -23 -> AdErrorNeg23(message)
        // Code 204 is the only positive value matched; an unlisted code such as 7 falls to the
        // else branch, giving AdErrorNeg5200 with "Unknown error code: 7, message: ...", so only
        // its message tells it apart from a real -5200.
        204 -> AdErrorCode204(message)
        else -> AdErrorNeg5200("Unknown error code: $code, message: $message")
    }
}
