/*
 * Typed AdException produced by toAdException when a MaxError has code -5211.
 */
package app.ads.mediation

class AdErrorNeg5211(message: String) : AdException(message)
