/*
 * Typed AdException produced by toAdException when a MaxError has code -5203.
 */
package app.ads.mediation

class AdErrorNeg5203(message: String) : AdException(message)
