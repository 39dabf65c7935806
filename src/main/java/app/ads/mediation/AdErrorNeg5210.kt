/*
 * Typed AdException produced by toAdException when a MaxError has code -5210.
 */
package app.ads.mediation

class AdErrorNeg5210(message: String) : AdException(message)
