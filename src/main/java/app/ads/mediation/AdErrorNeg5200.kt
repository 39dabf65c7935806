/*
 * Returned for MaxError code -5200 and also for any code the converter does not list.
 */
package app.ads.mediation

class AdErrorNeg5200(message: String) : AdException(message)
