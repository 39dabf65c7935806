/*
 * Typed AdException produced by toAdException when a MaxError has code -5603.
 */
package app.ads.mediation

class AdErrorNeg5603(message: String) : AdException(message)
