/*
 * Typed AdException produced by toAdException when a MaxError has code -5302.
 */
package app.ads.mediation

class AdErrorNeg5302(message: String) : AdException(message)
