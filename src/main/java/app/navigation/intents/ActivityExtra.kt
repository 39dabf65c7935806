package app.navigation.intents

/** Extras a [Destination] writes into its intent (see Destination.createIntentWithExtra). */
interface ActivityExtra
