/*
 * Typed AdException produced by toAdException when a MaxError has code -1000.
 */
package app.ads.mediation

class AdErrorNeg1000(message: String) : AdException(message)
