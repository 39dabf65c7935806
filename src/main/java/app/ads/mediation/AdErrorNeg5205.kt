/*
 * Typed AdException produced by toAdException when a MaxError has code -5205.
 */
package app.ads.mediation

class AdErrorNeg5205(message: String) : AdException(message)
