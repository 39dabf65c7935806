package app.modules

import android.app.Activity
import android.content.Context
import app.domain.BucketLoader
import app.domain.DeleteMediaUseCase
import app.domain.FolderListUseCase
import app.domain.ImageClassifier
import app.domain.InferencePipeline
import app.domain.SkyInferenceUseCase
import app.front.FrontPresenterFactory
import app.gallery.ThumbnailPresenterFactory
import app.media.MediaListSource
import app.media.SkyModelLoaderImpl
import app.model.SkyModelLoader
import app.photo.center.CenterMenuPresenterFactory
import app.resources.FrontViewModel
import app.review.ReviewDialogPresenter
import app.review2.ReviewInteractor
import app.review2.ReviewRepository
import app.review2.SharedPrefsReviewRepository
import app.sky.SkyLocalSource
import app.sky.SkyLocalSourceImpl
import app.sky.SkyStore
import app.thread.DeleteThreadTransformer
import app.thread.InferenceThreadTransformer
import app.thread.ThreadTransformer
import com.dorvira.camera_common.media.service.MediaManager
import com.dorvira.picnic.arch.data.PicnicSkyInferenceRepositoryImpl
import com.dorvira.picnic.arch.domain.repo.MediaRepository
import com.dorvira.picnic.arch.domain.repo.PicnicSkyInferenceRepository
import com.dorvira.picnic.ui.home.camera.CameraPresenterFactory
import gallery.folder.FolderPresenterFactory
import jallalor.millisToSeconds
import sysavik.PresenterFactory
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Registers the app-wide singletons. All are lazy except the three eager Unit entries. With
 * allowOverride false, another definition for the same type and qualifier cannot replace these.
 */
private fun defineCoreModule(module: d5.a_2): Unit {
    val skyStore = e5.a_2("", SkyStore::class, kind = e5.b_2.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyStore(module, parameters) })
    module.b().add(skyStore)
    val reviewInteractor = e5.a_2("", ReviewInteractor::class, kind = e5.b_2.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyRepository(module, parameters) })
    module.b().add(reviewInteractor)
    val skyRepository = e5.a_2("", PicnicSkyInferenceRepository::class, kind = e5.b_2.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createInferenceRepository(module, parameters) })
    module.b().add(skyRepository)
    val modelLoader = e5.a_2("", SkyModelLoader::class, kind = e5.b_2.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyModelLoader(module, parameters) })
    module.b().add(modelLoader)
    val skyDao = e5.a_2("", MediaRepository::class, kind = e5.b_2.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyService(parameters) })
    module.b().add(skyDao)
    val skyProcessor = e5.a_2("", FrontViewModel::class, kind = e5.b_2.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyProcessor(module, parameters) })
    module.b().add(skyProcessor)
    // Eager entries are created at start, unlike the lazy singletons above. Each of these three
    // definitions returns Unit and does nothing, so starting them has no side effect.
    val splash = e5.a_2("splash", Unit::class, kind = e5.b_2.Single, isEager = true, allowOverride = false,
        definition = { parameters -> ignoreSplash(parameters) })
    module.b().add(splash)
    val front = e5.a_2("front", Unit::class, kind = e5.b_2.Single, isEager = true, allowOverride = false,
        definition = { parameters -> ignoreFront(parameters) })
    module.b().add(front)
    val pictureSave = e5.a_2("picture_save", Unit::class, kind = e5.b_2.Single, isEager = true, allowOverride = false,
        definition = { parameters -> ignorePictureSave(parameters) })
    module.b().add(pictureSave)
    return Unit
}

private fun createSkyStore(module: d5.a_2, parameters: X4.a_2): SkyStore {
    val threadTransformer = ThreadTransformer()
    // SkyLocalSource is defined in repositoryModule, so that module must be loaded alongside this
    // one. Otherwise this lookup fails on first use of SkyStore.
    val localSource = module.c().a().n(V4.d_2("", SkyLocalSource::class, null, X4.b_2.a())) as SkyLocalSource
    return SkyStore(threadTransformer, localSource)
}

private fun createSkyRepository(module: d5.a_2, parameters: X4.a_2): ReviewInteractor {
    val threadTransformer = ThreadTransformer()
    // ReviewRepository also comes from repositoryModule.
    val reviewRepository = module.c().a().n(V4.d_2("", ReviewRepository::class, null, X4.b_2.a())) as ReviewRepository
    return ReviewInteractor(threadTransformer, reviewRepository)
}

private fun createInferenceRepository(module: d5.a_2, parameters: X4.a_2): PicnicSkyInferenceRepository {
    return PicnicSkyInferenceRepositoryImpl.create(
        module.c().a().n(V4.d_2("", Context::class, null, X4.b_2.a())) as Context
    ) as PicnicSkyInferenceRepository
}

private fun createSkyModelLoader(module: d5.a_2, parameters: X4.a_2): SkyModelLoader {
    val context = module.c().a().n(V4.d_2("", Context::class, null, X4.b_2.a())) as Context
    // The "sky_model_path" property must be present as a String, or this cast fails when the
    // loader is first resolved.
    val modelPath = module.c().c().c("sky_model_path") as String
    val skyExecutor = newSkyExecutor()
    return SkyModelLoaderImpl(context, modelPath, skyExecutor)
}

private fun createSkyService(parameters: X4.a_2): MediaRepository {
    // The repository wraps the process-wide MediaManager instance instead of creating its own.
    val mediaManager = MediaManager.getInstance()
    return MediaListSource(mediaManager)
}

/**
 * Pulls in four other singletons, so the first resolution of FrontViewModel also builds the model
 * loader, the media repository and the inference repository.
 */
private fun createSkyProcessor(module: d5.a_2, parameters: X4.a_2): FrontViewModel {
    val context = module.c().a().n(V4.d_2("", Context::class, null, X4.b_2.a())) as Context
    val skyModelLoader = module.c().a().n(V4.d_2("", SkyModelLoader::class, null, X4.b_2.a())) as SkyModelLoader
    val skyService = module.c().a().n(V4.d_2("", MediaRepository::class, null, X4.b_2.a())) as MediaRepository
    val skyRepository = module.c().a().n(V4.d_2("", PicnicSkyInferenceRepository::class, null, X4.b_2.a())) as PicnicSkyInferenceRepository
    // The pipeline uses InferenceThreadTransformer, not the plain ThreadTransformer the other
    // factories create.
    val threadTransformer = InferenceThreadTransformer()
    return FrontViewModel(context, InferencePipeline(skyModelLoader, skyService, skyRepository, threadTransformer))
}

private fun ignoreSplash(parameters: X4.a_2): Unit {
}

private fun ignoreFront(parameters: X4.a_2): Unit {
}

private fun ignorePictureSave(parameters: X4.a_2): Unit {
}

val coreModule = f5.a_2.b { defineCoreModule(this) }

private fun defineCameraModule(module: d5.a_2): Unit {
    val camera = e5.a_2("", CameraPresenterFactory::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createCamera(module, parameters) })
    module.b().add(camera)
    // Bind the definition to its scope after it has been registered
    a5.a_2.d(camera, "camera")
    return Unit
}

private fun createCamera(module: d5.a_2, parameters: X4.a_2): CameraPresenterFactory {
    // Destructuring takes the first injection parameter. Callers must pass the Activity first when
    // resolving from the "camera" scope.
    val (activity: Activity) = parameters
    val reviewInteractor = module.c().a().n(V4.d_2("", ReviewInteractor::class, null, X4.b_2.a())) as ReviewInteractor
    val dialogPresenter = ReviewDialogPresenter(activity, reviewInteractor)
    val modelLoader = module.c().a().n(V4.d_2("", SkyModelLoader::class, null, X4.b_2.a())) as SkyModelLoader
    // Read as Number and then converted, so an integer or decimal property both work. A string
    // value fails the cast.
    val positiveThreshold = (module.c().c().c("sky_positive_threshold") as Number).toFloat()
    val threadTransformer = ThreadTransformer()
    return CameraPresenterFactory(dialogPresenter, SkyInferenceUseCase(modelLoader, positiveThreshold, threadTransformer))
}

val cameraModule = f5.a_2.b { defineCameraModule(this) }

// Single worker thread for running the sky model
fun newSkyExecutor(): Executor {
    // A pool of exactly one thread, so model work submitted here runs one task at a time in
    // submission order. A second task waits until the first finishes. Each call builds a new pool;
    // the only caller shown is the SkyModelLoader singleton, so one pool exists per loader
    // instance.
    val service: ExecutorService = Executors.newFixedThreadPool(1) { runnable -> newSkyThread(runnable) }
    return service
}

/**
 * Creates every thread of the sky executor, all named "sky_net_thread" so they can be found in
 * thread dumps.
 */
private fun newSkyThread(runnable: Runnable): Thread {
    // A null group puts the thread in the default group. A stack size of 0 leaves the stack size
    // to the platform.
    val thread = Thread(null, runnable, "sky_net_thread", 0L)
    // A new Thread takes its daemon flag from the creating thread, so it is cleared here. The
    // worker is then always non-daemon, whatever thread first runs a task.
    if (thread.isDaemon) {
        thread.isDaemon = false
    }
    // A new Thread also takes its priority from the creating thread. 5 is Thread.NORM_PRIORITY, so
    // this resets any raised or lowered priority to normal.
    thread.priority = 5
    return thread
}

/**
 * Registers the front presenter factory inside the "front" scope. Like "camera", it needs the
 * Activity as its first parameter.
 */
private fun defineFrontScopeModule(module: d5.a_2): Unit {
    val front = e5.a_2("", FrontPresenterFactory::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createFrontHolder(module, parameters) })
    module.b().add(front)
    a5.a_2.d(front, "front")
    return Unit
}

private fun createFrontHolder(module: d5.a_2, parameters: X4.a_2): FrontPresenterFactory {
    val (activity: Activity) = parameters
    val reviewInteractor = module.c().a().n(V4.d_2("", ReviewInteractor::class, null, X4.b_2.a())) as ReviewInteractor
    val dialogPresenter = ReviewDialogPresenter(activity, reviewInteractor)
    return FrontPresenterFactory(dialogPresenter)
}

val frontModule = f5.a_2.b { defineFrontScopeModule(this) }

/**
 * All four definitions are bound to "gallery_and_photo". The gallery and photo presenter factories
 * below resolve these use cases.
 */
private fun defineGalleryModule(module: d5.a_2): Unit {
    // Registered as a Scope definition bound to "gallery_and_photo". The open time comes from that
    // definition rather than being read separately by each use case.
    val galleryOpenTime = e5.a_2("gallery_open_time", Long::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> nowMillis(parameters) })
    module.b().add(galleryOpenTime)
    a5.a_2.d(galleryOpenTime, "gallery_and_photo")
    val useCase = e5.a_2("", BucketLoader::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createGalleryUseCase(module, parameters) })
    module.b().add(useCase)
    a5.a_2.d(useCase, "gallery_and_photo")
    val store = e5.a_2("", FolderListUseCase::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createGalleryStore(module, parameters) })
    module.b().add(store)
    a5.a_2.d(store, "gallery_and_photo")
    val filter = e5.a_2("", DeleteMediaUseCase::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createGalleryFilter(module, parameters) })
    module.b().add(filter)
    a5.a_2.d(filter, "gallery_and_photo")
    return Unit
}

/**
 * Despite the name, this returns seconds: the current epoch millis go through millisToSeconds, for
 * example 1,500 ms becomes 1 s in whole seconds.
 */
private fun nowMillis(parameters: X4.a_2): Long {
    return millisToSeconds(System.currentTimeMillis())
}

private fun createGalleryUseCase(module: d5.a_2, parameters: X4.a_2): BucketLoader {
    val mediaRepository = module.c().a().n(V4.d_2("", MediaRepository::class, null, X4.b_2.a())) as MediaRepository
    val skyPathInference = module.c().a().n(V4.d_2("", PicnicSkyInferenceRepository::class, null, X4.b_2.a())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.c().c().c("sky_positive_threshold") as Number).toFloat()
    // Looked up by the "gallery_open_time" qualifier, cast to Number and widened to Long. This
    // must stay in step with the Long definition registered above.
    val nowSeconds = (module.c().a().n(V4.d_2("gallery_open_time", Long::class, null, X4.b_2.a())) as Number).toLong()
    val threadTransformer = ThreadTransformer()
    return BucketLoader(mediaRepository, skyPathInference, positiveThreshold, nowSeconds, threadTransformer)
}

private fun createGalleryStore(module: d5.a_2, parameters: X4.a_2): FolderListUseCase {
    val mediaRepository = module.c().a().n(V4.d_2("", MediaRepository::class, null, X4.b_2.a())) as MediaRepository
    val skyPathInference = module.c().a().n(V4.d_2("", PicnicSkyInferenceRepository::class, null, X4.b_2.a())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.c().c().c("sky_positive_threshold") as Number).toFloat()
    val nowSeconds = (module.c().a().n(V4.d_2("gallery_open_time", Long::class, null, X4.b_2.a())) as Number).toLong()
    val threadTransformer = ThreadTransformer()
    return FolderListUseCase(mediaRepository, skyPathInference, positiveThreshold, nowSeconds, threadTransformer)
}

/**
 * Unlike the other gallery use cases, this one takes no open time and uses
 * DeleteThreadTransformer.
 */
private fun createGalleryFilter(module: d5.a_2, parameters: X4.a_2): DeleteMediaUseCase {
    val mediaRepository = module.c().a().n(V4.d_2("", MediaRepository::class, null, X4.b_2.a())) as MediaRepository
    val skyPathInference = module.c().a().n(V4.d_2("", PicnicSkyInferenceRepository::class, null, X4.b_2.a())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.c().c().c("sky_positive_threshold") as Number).toFloat()
    val threadTransformer = DeleteThreadTransformer()
    return DeleteMediaUseCase(mediaRepository, skyPathInference, positiveThreshold, threadTransformer)
}

val galleryModule = f5.a_2.b { defineGalleryModule(this) }

/**
 * The "gallery" scope factories need BucketLoader, FolderListUseCase and DeleteMediaUseCase from
 * the definitions bound to "gallery_and_photo".
 */
private fun defineGalleryScopeModule(module: d5.a_2): Unit {
    val gallery = e5.a_2("", ThumbnailPresenterFactory::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createGalleryHolder(module, parameters) })
    module.b().add(gallery)
    a5.a_2.d(gallery, "gallery")
    val store = e5.a_2("", FolderPresenterFactory::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createGalleryBundle(module, parameters) })
    module.b().add(store)
    a5.a_2.d(store, "gallery")
    return Unit
}

private fun createGalleryHolder(module: d5.a_2, parameters: X4.a_2): ThumbnailPresenterFactory {
    val bucketLoader = module.c().a().n(V4.d_2("", BucketLoader::class, null, X4.b_2.a())) as BucketLoader
    return ThumbnailPresenterFactory(bucketLoader)
}

private fun createGalleryBundle(module: d5.a_2, parameters: X4.a_2): FolderPresenterFactory {
    val useCase = module.c().a().n(V4.d_2("", FolderListUseCase::class, null, X4.b_2.a())) as FolderListUseCase
    val filter = module.c().a().n(V4.d_2("", DeleteMediaUseCase::class, null, X4.b_2.a())) as DeleteMediaUseCase
    return FolderPresenterFactory(useCase, filter)
}

val galleryScopeModule = f5.a_2.b { defineGalleryScopeModule(this) }

private fun definePhotoModule(module: d5.a_2): Unit {
    val processor = e5.a_2("", CenterMenuPresenterFactory::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createPhotoProcessor(module, parameters) })
    module.b().add(processor)
    a5.a_2.d(processor, "photo")
    val filter = e5.a_2("", PresenterFactory::class, kind = e5.b_2.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createPhotoFilter(module, parameters) })
    module.b().add(filter)
    a5.a_2.d(filter, "photo")
    return Unit
}

/**
 * Requires the Activity as the first parameter. It also pulls the gallery use cases, so those
 * definitions must be resolvable here.
 */
private fun createPhotoProcessor(module: d5.a_2, parameters: X4.a_2): CenterMenuPresenterFactory {
    val (activity: Activity) = parameters
    val reviewInteractor = module.c().a().n(V4.d_2("", ReviewInteractor::class, null, X4.b_2.a())) as ReviewInteractor
    val dialogPresenter = ReviewDialogPresenter(activity, reviewInteractor)
    val bucketLoader = module.c().a().n(V4.d_2("", BucketLoader::class, null, X4.b_2.a())) as BucketLoader
    val modelLoader = module.c().a().n(V4.d_2("", SkyModelLoader::class, null, X4.b_2.a())) as SkyModelLoader
    val skyPathInference = module.c().a().n(V4.d_2("", PicnicSkyInferenceRepository::class, null, X4.b_2.a())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.c().c().c("sky_positive_threshold") as Number).toFloat()
    val threadTransformer = ThreadTransformer()
    // Each factory builds its own ImageClassifier and ThreadTransformer; they are not shared
    // between the photo factories.
    val imageClassifier = ImageClassifier(modelLoader, skyPathInference, positiveThreshold, threadTransformer)
    val removeInvalidInference = module.c().a().n(V4.d_2("", DeleteMediaUseCase::class, null, X4.b_2.a())) as DeleteMediaUseCase
    return CenterMenuPresenterFactory(dialogPresenter, bucketLoader, imageClassifier, removeInvalidInference)
}

private fun createPhotoFilter(module: d5.a_2, parameters: X4.a_2): PresenterFactory {
    val modelLoader = module.c().a().n(V4.d_2("", SkyModelLoader::class, null, X4.b_2.a())) as SkyModelLoader
    val skyPathInference = module.c().a().n(V4.d_2("", PicnicSkyInferenceRepository::class, null, X4.b_2.a())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.c().c().c("sky_positive_threshold") as Number).toFloat()
    val threadTransformer = ThreadTransformer()
    val imageClassifier = ImageClassifier(modelLoader, skyPathInference, positiveThreshold, threadTransformer)
    return PresenterFactory(imageClassifier)
}

val photoModule = f5.a_2.b { definePhotoModule(this) }

/**
 * Holds the repositories the core singletons depend on. Both are lazy singletons that need a
 * Context registered in the container.
 */
private fun defineRepositoryModule(module: d5.a_2): Unit {
    val skyLocalSource = e5.a_2("", SkyLocalSource::class, kind = e5.b_2.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyLocalSource(module, parameters) })
    module.b().add(skyLocalSource)
    val skyCacheSource = e5.a_2("", ReviewRepository::class, kind = e5.b_2.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyCacheSource(module, parameters) })
    module.b().add(skyCacheSource)
    return Unit
}

private fun createSkyLocalSource(module: d5.a_2, parameters: X4.a_2): SkyLocalSource {
    return SkyLocalSourceImpl(module.c().a().n(V4.d_2("", Context::class, null, X4.b_2.a())) as Context)
}

private fun createSkyCacheSource(module: d5.a_2, parameters: X4.a_2): ReviewRepository {
    return SharedPrefsReviewRepository(module.c().a().n(V4.d_2("", Context::class, null, X4.b_2.a())) as Context)
}

val repositoryModule = f5.a_2.b { defineRepositoryModule(this) }
