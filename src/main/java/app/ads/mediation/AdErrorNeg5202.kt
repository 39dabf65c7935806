/*
 * Typed AdException produced by toAdException when a MaxError has code -5202.
 */
package app.ads.mediation

class AdErrorNeg5202(message: String) : AdException(message)
