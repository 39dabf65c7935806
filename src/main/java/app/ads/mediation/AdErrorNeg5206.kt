/*
 * Typed AdException produced by toAdException when a MaxError has code -5206.
 */
package app.ads.mediation

class AdErrorNeg5206(message: String) : AdException(message)
