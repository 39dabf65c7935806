/*
 * Typed AdException produced by toAdException when a MaxError has code -5213.
 */
package app.ads.mediation

class AdErrorNeg5213(message: String) : AdException(message)
