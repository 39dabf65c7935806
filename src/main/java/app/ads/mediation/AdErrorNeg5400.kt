/*
 * Typed AdException produced by toAdException when a MaxError has code -5400.
 */
package app.ads.mediation

class AdErrorNeg5400(message: String) : AdException(message)
