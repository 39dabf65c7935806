/*
 * Typed AdException produced by toAdException when a MaxError has code -5602.
 */
package app.ads.mediation

class AdErrorNeg5602(message: String) : AdException(message)
