/*
 * Typed AdException produced by toAdException when a MaxError has code -5209.
 */
package app.ads.mediation

class AdErrorNeg5209(message: String) : AdException(message)
