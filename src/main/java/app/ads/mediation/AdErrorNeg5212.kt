/*
 * Typed AdException produced by toAdException when a MaxError has code -5212.
 */
package app.ads.mediation

class AdErrorNeg5212(message: String) : AdException(message)
