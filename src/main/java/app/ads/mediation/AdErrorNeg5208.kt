/*
 * Typed AdException produced by toAdException when a MaxError has code -5208.
 */
package app.ads.mediation

class AdErrorNeg5208(message: String) : AdException(message)
