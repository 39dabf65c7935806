/*
 * Typed AdException produced by toAdException when a MaxError has code -5214.
 */
package app.ads.mediation

class AdErrorNeg5214(message: String) : AdException(message)
