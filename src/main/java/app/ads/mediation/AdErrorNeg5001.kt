/*
 * Typed AdException produced by toAdException when a MaxError has code -5001.
 */
package app.ads.mediation

class AdErrorNeg5001(message: String) : AdException(message)
