/*
 * Short local names for two repository types declared in other packages.
 */
package com.dorvira.picnic.arch.domain.repo

/** The names the modules register the media and sky repositories under. */
typealias MediaRepository = app.media.source.MediaSource

typealias PicnicSkyInferenceRepository = repository.SkyInferenceRepository
