/*
 * Typed AdException produced by toAdException when a MaxError has code -1001.
 */
package app.ads.mediation

class AdErrorNeg1001(message: String) : AdException(message)
