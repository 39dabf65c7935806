/*
 * Typed AdException produced by toAdException when a MaxError has code -5204.
 */
package app.ads.mediation

class AdErrorNeg5204(message: String) : AdException(message)
