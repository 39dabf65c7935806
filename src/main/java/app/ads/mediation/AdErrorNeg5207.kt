/*
 * Typed AdException produced by toAdException when a MaxError has code -5207.
 */
package app.ads.mediation

class AdErrorNeg5207(message: String) : AdException(message)
