/*
 * Typed AdException produced by toAdException when a MaxError has code -5601.
 */
package app.ads.mediation

class AdErrorNeg5601(message: String) : AdException(message)
