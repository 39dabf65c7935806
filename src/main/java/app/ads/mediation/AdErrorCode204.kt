/*
 * Exception type that toAdException returns for MaxError code 204, the only positive code it
 * matches.
 */
package app.ads.mediation

class AdErrorCode204(message: String) : AdException(message)
