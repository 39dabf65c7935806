package com.dorvira.picnic

import android.app.Application

/**
 * The manifest's application.
 */
class App : Application()
