package app.inject.provider

/** Builds the parameters a definition is created with (a platform.ParameterList). */
typealias ParametersProvider = () -> Any?
