/*
 * Holds a Single transformer and the survey repository passed in at construction.
 */
package app.survey

import app.common.SingleTransformer

class SurveyInteractor(
    private val transformer: SingleTransformer<Any>,
    private val surveyRepository: SurveyRepository
) {
}
