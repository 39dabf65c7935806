/*
 * Typed AdException produced by toAdException when a MaxError has code -24.
 */
package app.ads.mediation

class AdErrorNeg24(message: String) : AdException(message)
