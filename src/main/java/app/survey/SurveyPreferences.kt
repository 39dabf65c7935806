/*
 * Implements SurveyRepository over the "survey" preferences store obtained from PreferencesUtils,
 * keeping key names for photo-take, photo-save, front-visit and state entries.
 */
package app.survey

import android.content.Context
import app.util.PreferencesUtils

class SurveyPreferences(context: Context) : SurveyRepository {

    private val preferences = PreferencesUtils.getPreferences(context, "survey")

    private val photoTakeKey = "survey_photo_take"
    private val photoSaveKey = "survey_photo_save"
    private val frontVisitKey = "survey_front_visit"
    private val stateKey = "survey_state"

}
