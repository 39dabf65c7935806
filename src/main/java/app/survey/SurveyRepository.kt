package app.survey

/**
 * Where the survey counters are kept.
 */
interface SurveyRepository
