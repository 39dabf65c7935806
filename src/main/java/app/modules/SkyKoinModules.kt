/*
 * Builds the dependency-injection modules for the sky-inference app by registering BeanDefinition
 * objects, each pairing a class, an optional name and a creation lambda. The lambdas capture the
 * ModuleDefinition they were registered on, so at creation time each one resolves its dependencies
 * through module.koinContext.instanceRegistry and reads settings through propertyResolver.
 * Application-wide beans use Kind.Single in coreModule and repositoryModule. Screen-level
 * factories use Kind.Scope and get a scope id after they are added. Beans often depend across
 * modules: coreModule needs repositoryModule's SkyLocalSource and ReviewRepository, and the
 * gallery and photo factories need beans registered under gallery_and_photo, so the modules are
 * meant to be loaded into the same context together.
 */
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
import app.inject.bean.BeanDefinition
import app.inject.bean.Kind
import app.media.MediaListSource
import app.media.SkyModelLoaderImpl
import app.model.SkyModelLoader
import app.module.ModuleDefinition
import app.module.module
import app.photo.center.CenterMenuPresenterFactory
import app.resources.FrontViewModel
import app.review.ReviewDialogPresenter
import app.review.ReviewInteractor
import app.review.ReviewRepository
import app.review.SharedPrefsReviewRepository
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
import injection.request.InstanceRequest
import app.media.millisToSeconds
import platform.InjectionDefaults
import platform.ParameterList
import com.dorvira.picnic.ui.photo.share.SharePagerPresenterFactory
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Adds nine definitions to the module: six unnamed typed singletons and three named Unit beans.
 * Each BeanDefinition only stores a lambda, so the create functions below run when the registry
 * builds the bean, not when this function runs.
 */
private fun defineCoreModule(module: ModuleDefinition): Unit {
    // createSkyStore resolves SkyLocalSource, which is defined in repositoryModule rather than
    // here, so that module must be loaded into the same context.
    val skyStore = BeanDefinition("", SkyStore::class, kind = Kind.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyStore(module, parameters) })
    module.definitions.add(skyStore)
    val reviewInteractor = BeanDefinition("", ReviewInteractor::class, kind = Kind.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createReviewInteractor(module, parameters) })
    module.definitions.add(reviewInteractor)
    // The bean is registered under the PicnicSkyInferenceRepository interface. Every consumer in
    // this file resolves that interface, never the Impl class.
    val skyRepository = BeanDefinition("", PicnicSkyInferenceRepository::class, kind = Kind.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createInferenceRepository(module, parameters) })
    module.definitions.add(skyRepository)
    val modelLoader = BeanDefinition("", SkyModelLoader::class, kind = Kind.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyModelLoader(module, parameters) })
    module.definitions.add(modelLoader)
    // This lambda does not pass the module, because createMediaRepository takes its dependency
    // from MediaManager.getInstance() instead of from the registry.
    val mediaRepository = BeanDefinition("", MediaRepository::class, kind = Kind.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createMediaRepository(parameters) })
    module.definitions.add(mediaRepository)
    // Creating FrontViewModel resolves SkyModelLoader, MediaRepository and
    // PicnicSkyInferenceRepository, all defined in this same function, plus a Context that must be
    // resolvable from the registry.
    val frontViewModel = BeanDefinition("", FrontViewModel::class, kind = Kind.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createFrontViewModel(module, parameters) })
    module.definitions.add(frontViewModel)
    // The splash, front and picture_save beans share the Unit type and differ only by name. They
    // are flagged isEager = true, and their functions have empty bodies, so building them produces
    // Unit and nothing else.
    val splash = BeanDefinition("splash", Unit::class, kind = Kind.Single, isEager = true, allowOverride = false,
        definition = { parameters -> ignoreSplash(parameters) })
    module.definitions.add(splash)
    val front = BeanDefinition("front", Unit::class, kind = Kind.Single, isEager = true, allowOverride = false,
        definition = { parameters -> ignoreFront(parameters) })
    module.definitions.add(front)
    val pictureSave = BeanDefinition("picture_save", Unit::class, kind = Kind.Single, isEager = true, allowOverride = false,
        definition = { parameters -> ignorePictureSave(parameters) })
    module.definitions.add(pictureSave)
    return Unit
}

/**
 * The parameters argument is not read. Each SkyStore built here gets its own new
 * ThreadTransformer, while its SkyLocalSource comes from the registry.
 */
private fun createSkyStore(module: ModuleDefinition, parameters: ParameterList): SkyStore {
    val threadTransformer = ThreadTransformer()
    // Every resolve call in this file returns an untyped result that is narrowed with as, so if
    // the registry returns an object of another class, a ClassCastException is thrown at that
    // point.
    val localSource = module.koinContext.instanceRegistry.resolve(InstanceRequest("", SkyLocalSource::class, null, InjectionDefaults.parameters())) as SkyLocalSource
    return SkyStore(threadTransformer, localSource)
}

private fun createReviewInteractor(module: ModuleDefinition, parameters: ParameterList): ReviewInteractor {
    val threadTransformer = ThreadTransformer()
    val reviewRepository = module.koinContext.instanceRegistry.resolve(InstanceRequest("", ReviewRepository::class, null, InjectionDefaults.parameters())) as ReviewRepository
    return ReviewInteractor(threadTransformer, reviewRepository)
}

private fun createInferenceRepository(module: ModuleDefinition, parameters: ParameterList): PicnicSkyInferenceRepository {
    // The resolved Context goes straight into the companion create function. No other argument is
    // supplied.
    return PicnicSkyInferenceRepositoryImpl.create(
        module.koinContext.instanceRegistry.resolve(InstanceRequest("", Context::class, null, InjectionDefaults.parameters())) as Context
    )
}

private fun createSkyModelLoader(module: ModuleDefinition, parameters: ParameterList): SkyModelLoader {
    val context = module.koinContext.instanceRegistry.resolve(InstanceRequest("", Context::class, null, InjectionDefaults.parameters())) as Context
    // The model path comes from the sky_model_path property. The as String cast means a property
    // stored as any other type throws ClassCastException here.
    val modelPath = module.koinContext.propertyResolver.getRequired("sky_model_path") as String
    // Every run of this factory starts a separate single-thread pool through newSkyExecutor and
    // hands it to the loader along with the Context and path.
    val skyExecutor = newSkyExecutor()
    return SkyModelLoaderImpl(context, modelPath, skyExecutor)
}

private fun createMediaRepository(parameters: ParameterList): MediaRepository {
    // MediaManager comes from its own static accessor, not the registry, so it cannot be replaced
    // through a module definition.
    val mediaManager = MediaManager.getInstance()
    return MediaListSource(mediaManager)
}

private fun createFrontViewModel(module: ModuleDefinition, parameters: ParameterList): FrontViewModel {
    val context = module.koinContext.instanceRegistry.resolve(InstanceRequest("", Context::class, null, InjectionDefaults.parameters())) as Context
    val skyModelLoader = module.koinContext.instanceRegistry.resolve(InstanceRequest("", SkyModelLoader::class, null, InjectionDefaults.parameters())) as SkyModelLoader
    val mediaRepository = module.koinContext.instanceRegistry.resolve(InstanceRequest("", MediaRepository::class, null, InjectionDefaults.parameters())) as MediaRepository
    val skyRepository = module.koinContext.instanceRegistry.resolve(InstanceRequest("", PicnicSkyInferenceRepository::class, null, InjectionDefaults.parameters())) as PicnicSkyInferenceRepository
    // FrontViewModel uses InferenceThreadTransformer, unlike the plain ThreadTransformer used
    // elsewhere. The InferencePipeline is built inline and is not itself a registered bean, so
    // nothing else can resolve it.
    val threadTransformer = InferenceThreadTransformer()
    return FrontViewModel(context, InferencePipeline(skyModelLoader, mediaRepository, skyRepository, threadTransformer))
}

/**
 * These three functions have empty bodies; their Unit return type makes each named bean's value
 * Unit.
 */
private fun ignoreSplash(parameters: ParameterList): Unit {
}

private fun ignoreFront(parameters: ParameterList): Unit {
}

private fun ignorePictureSave(parameters: ParameterList): Unit {
}

/**
 * The module builder hands its receiver to defineCoreModule as the ModuleDefinition that all the
 * lambdas above capture.
 */
val coreModule = module { defineCoreModule(this) }

/**
 * Registers a single Kind.Scope definition for CameraPresenterFactory, tied to the camera scope
 * id.
 */
private fun defineCameraModule(module: ModuleDefinition): Unit {
    val camera = BeanDefinition("", CameraPresenterFactory::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createCameraPresenterFactory(module, parameters) })
    module.definitions.add(camera)
    // Bind the definition to its scope after it has been registered
    camera.scopeId = "camera"
    return Unit
}

private fun createCameraPresenterFactory(module: ModuleDefinition, parameters: ParameterList): CameraPresenterFactory {
    // Destructuring calls component1() on the parameter list and types it as Activity, so whoever
    // resolves CameraPresenterFactory must pass an Activity as the first parameter; the nested
    // resolve calls below pass only InjectionDefaults.parameters().
    val (activity: Activity) = parameters
    val reviewInteractor = module.koinContext.instanceRegistry.resolve(InstanceRequest("", ReviewInteractor::class, null, InjectionDefaults.parameters())) as ReviewInteractor
    // Each factory instance gets a new ReviewDialogPresenter that combines the caller's Activity
    // with the ReviewInteractor singleton from coreModule.
    val dialogPresenter = ReviewDialogPresenter(activity, reviewInteractor)
    val modelLoader = module.koinContext.instanceRegistry.resolve(InstanceRequest("", SkyModelLoader::class, null, InjectionDefaults.parameters())) as SkyModelLoader
    // The threshold property is read as any Number and then converted, so an Int 1 becomes 1.0f
    // and a Double 0.75 becomes 0.75f. A string value would fail the Number cast. The same
    // conversion is repeated in every factory that reads sky_positive_threshold.
    val positiveThreshold = (module.koinContext.propertyResolver.getRequired("sky_positive_threshold") as Number).toFloat()
    val threadTransformer = ThreadTransformer()
    // SkyInferenceUseCase is built inline for the factory and is not registered on its own.
    return CameraPresenterFactory(dialogPresenter, SkyInferenceUseCase(modelLoader, positiveThreshold, threadTransformer))
}

/**
 * The builder hands its receiver to defineCameraModule, which registers the camera definition on
 * it.
 */
val cameraModule = module { defineCameraModule(this) }

// Single worker thread for running the sky model
fun newSkyExecutor(): Executor {
    // newFixedThreadPool(1) keeps one worker, so submitted tasks queue and run one at a time in
    // submission order. The lambda is the ThreadFactory, and each call to this function creates a
    // separate pool.
    return Executors.newFixedThreadPool(1) { runnable -> newSkyThread(runnable) }
}

private fun newSkyThread(runnable: Runnable): Thread {
    // A null group means the thread group is taken from the security manager or the creating
    // thread, and a stack size of 0 means the platform default. Every worker gets the same name,
    // sky_net_thread.
    val thread = Thread(null, runnable, "sky_net_thread", 0L)
    // A new Thread copies the daemon flag of the thread that creates it. This check makes the
    // worker non-daemon even when the pool is first used from a daemon thread.
    if (thread.isDaemon) {
        thread.isDaemon = false
    }
    // A new Thread also takes its priority from the creating thread, so
    // this resets any raised or lowered priority to normal.
    thread.priority = Thread.NORM_PRIORITY
    return thread
}

/**
 * Registers FrontPresenterFactory as a Kind.Scope bean and then assigns it the front scope id, in
 * the same add-then-set order as the camera module.
 */
private fun defineFrontScopeModule(module: ModuleDefinition): Unit {
    val front = BeanDefinition("", FrontPresenterFactory::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createFrontPresenterFactory(module, parameters) })
    module.definitions.add(front)
    front.scopeId = "front"
    return Unit
}

private fun createFrontPresenterFactory(module: ModuleDefinition, parameters: ParameterList): FrontPresenterFactory {
    // As with the camera factory, the first resolution parameter must be the Activity that the
    // review dialog presenter is built for.
    val (activity: Activity) = parameters
    val reviewInteractor = module.koinContext.instanceRegistry.resolve(InstanceRequest("", ReviewInteractor::class, null, InjectionDefaults.parameters())) as ReviewInteractor
    val dialogPresenter = ReviewDialogPresenter(activity, reviewInteractor)
    return FrontPresenterFactory(dialogPresenter)
}

val frontModule = module { defineFrontScopeModule(this) }

/**
 * All four definitions here get the gallery_and_photo scope id. The named gallery_open_time value
 * is read by the BucketLoader and FolderListUseCase factories below rather than by either of them
 * reading the clock itself.
 */
private fun defineGalleryModule(module: ModuleDefinition): Unit {
    // The Long bean is told apart by its name, gallery_open_time. Consumers must request both that
    // name and Long::class to get it.
    val galleryOpenTime = BeanDefinition("gallery_open_time", Long::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> nowSeconds(parameters) })
    module.definitions.add(galleryOpenTime)
    galleryOpenTime.scopeId = "gallery_and_photo"
    val bucketLoader = BeanDefinition("", BucketLoader::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createBucketLoader(module, parameters) })
    module.definitions.add(bucketLoader)
    bucketLoader.scopeId = "gallery_and_photo"
    val folderListUseCase = BeanDefinition("", FolderListUseCase::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createFolderListUseCase(module, parameters) })
    module.definitions.add(folderListUseCase)
    folderListUseCase.scopeId = "gallery_and_photo"
    val deleteMediaUseCase = BeanDefinition("", DeleteMediaUseCase::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createDeleteMediaUseCase(module, parameters) })
    module.definitions.add(deleteMediaUseCase)
    deleteMediaUseCase.scopeId = "gallery_and_photo"
    return Unit
}

/**
 * Returns seconds: the current epoch millis go through millisToSeconds, for
 * example 1,500 ms becomes 1 s in whole seconds.
 */
private fun nowSeconds(parameters: ParameterList): Long {
    return millisToSeconds(System.currentTimeMillis())
}

/**
 * BucketLoader gets the MediaRepository and inference repository singletons, the positive
 * threshold, the gallery open time in seconds and a fresh ThreadTransformer, in that constructor
 * order.
 */
private fun createBucketLoader(module: ModuleDefinition, parameters: ParameterList): BucketLoader {
    val mediaRepository = module.koinContext.instanceRegistry.resolve(InstanceRequest("", MediaRepository::class, null, InjectionDefaults.parameters())) as MediaRepository
    val skyPathInference = module.koinContext.instanceRegistry.resolve(InstanceRequest("", PicnicSkyInferenceRepository::class, null, InjectionDefaults.parameters())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.koinContext.propertyResolver.getRequired("sky_positive_threshold") as Number).toFloat()
    // The resolved value is cast to Number and converted with toLong(). For the boxed Long that
    // nowSeconds produces, this returns the same seconds value.
    val nowSeconds = (module.koinContext.instanceRegistry.resolve(InstanceRequest("gallery_open_time", Long::class, null, InjectionDefaults.parameters())) as Number).toLong()
    val threadTransformer = ThreadTransformer()
    return BucketLoader(mediaRepository, skyPathInference, positiveThreshold, nowSeconds, threadTransformer)
}

/**
 * FolderListUseCase is built from the same five inputs in the same order as BucketLoader,
 * including the shared gallery_open_time value.
 */
private fun createFolderListUseCase(module: ModuleDefinition, parameters: ParameterList): FolderListUseCase {
    val mediaRepository = module.koinContext.instanceRegistry.resolve(InstanceRequest("", MediaRepository::class, null, InjectionDefaults.parameters())) as MediaRepository
    val skyPathInference = module.koinContext.instanceRegistry.resolve(InstanceRequest("", PicnicSkyInferenceRepository::class, null, InjectionDefaults.parameters())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.koinContext.propertyResolver.getRequired("sky_positive_threshold") as Number).toFloat()
    val nowSeconds = (module.koinContext.instanceRegistry.resolve(InstanceRequest("gallery_open_time", Long::class, null, InjectionDefaults.parameters())) as Number).toLong()
    val threadTransformer = ThreadTransformer()
    return FolderListUseCase(mediaRepository, skyPathInference, positiveThreshold, nowSeconds, threadTransformer)
}

private fun createDeleteMediaUseCase(module: ModuleDefinition, parameters: ParameterList): DeleteMediaUseCase {
    val mediaRepository = module.koinContext.instanceRegistry.resolve(InstanceRequest("", MediaRepository::class, null, InjectionDefaults.parameters())) as MediaRepository
    val skyPathInference = module.koinContext.instanceRegistry.resolve(InstanceRequest("", PicnicSkyInferenceRepository::class, null, InjectionDefaults.parameters())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.koinContext.propertyResolver.getRequired("sky_positive_threshold") as Number).toFloat()
    // Deletion uses DeleteThreadTransformer instead of ThreadTransformer, and unlike the two
    // loaders above it takes no gallery open time.
    val threadTransformer = DeleteThreadTransformer()
    return DeleteMediaUseCase(mediaRepository, skyPathInference, positiveThreshold, threadTransformer)
}

/**
 * The builder hands its receiver to defineGalleryModule, which registers the four
 * gallery_and_photo definitions on it.
 */
val galleryModule = module { defineGalleryModule(this) }

/**
 * Registers two presenter factories under the gallery scope id. Both factories are built from
 * beans registered under gallery_and_photo in galleryModule.
 */
private fun defineGalleryScopeModule(module: ModuleDefinition): Unit {
    val thumbnailPresenterFactory = BeanDefinition("", ThumbnailPresenterFactory::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createThumbnailPresenterFactory(module, parameters) })
    module.definitions.add(thumbnailPresenterFactory)
    thumbnailPresenterFactory.scopeId = "gallery"
    val folderPresenterFactory = BeanDefinition("", FolderPresenterFactory::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createFolderPresenterFactory(module, parameters) })
    module.definitions.add(folderPresenterFactory)
    folderPresenterFactory.scopeId = "gallery"
    return Unit
}

private fun createThumbnailPresenterFactory(module: ModuleDefinition, parameters: ParameterList): ThumbnailPresenterFactory {
    // BucketLoader is a Kind.Scope bean with scope id gallery_and_photo, so it is requested here
    // from a factory with a different scope id, gallery.
    val bucketLoader = module.koinContext.instanceRegistry.resolve(InstanceRequest("", BucketLoader::class, null, InjectionDefaults.parameters())) as BucketLoader
    return ThumbnailPresenterFactory(bucketLoader)
}

private fun createFolderPresenterFactory(module: ModuleDefinition, parameters: ParameterList): FolderPresenterFactory {
    // Both use cases come from galleryModule, and FolderPresenterFactory receives them in this
    // order: the list use case first, then the delete use case.
    val folderListUseCase = module.koinContext.instanceRegistry.resolve(InstanceRequest("", FolderListUseCase::class, null, InjectionDefaults.parameters())) as FolderListUseCase
    val deleteMediaUseCase = module.koinContext.instanceRegistry.resolve(InstanceRequest("", DeleteMediaUseCase::class, null, InjectionDefaults.parameters())) as DeleteMediaUseCase
    return FolderPresenterFactory(folderListUseCase, deleteMediaUseCase)
}

/**
 * The builder hands its receiver to defineGalleryScopeModule, which registers the two gallery
 * presenter factories on it.
 */
val galleryScopeModule = module { defineGalleryScopeModule(this) }

/**
 * Registers two presenter factories under the photo scope id, in the same add-then-set-scope order
 * used by the other scoped modules.
 */
private fun definePhotoModule(module: ModuleDefinition): Unit {
    val centerMenuPresenterFactory = BeanDefinition("", CenterMenuPresenterFactory::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createCenterMenuPresenterFactory(module, parameters) })
    module.definitions.add(centerMenuPresenterFactory)
    centerMenuPresenterFactory.scopeId = "photo"
    val sharePagerPresenterFactory = BeanDefinition("", SharePagerPresenterFactory::class, kind = Kind.Scope, isEager = false, allowOverride = false,
        definition = { parameters -> createSharePagerPresenterFactory(module, parameters) })
    module.definitions.add(sharePagerPresenterFactory)
    sharePagerPresenterFactory.scopeId = "photo"
    return Unit
}

private fun createCenterMenuPresenterFactory(module: ModuleDefinition, parameters: ParameterList): CenterMenuPresenterFactory {
    // The caller's first parameter is taken as the Activity. Of the two photo factories, only this
    // one needs it, for its review dialog.
    val (activity: Activity) = parameters
    val reviewInteractor = module.koinContext.instanceRegistry.resolve(InstanceRequest("", ReviewInteractor::class, null, InjectionDefaults.parameters())) as ReviewInteractor
    val dialogPresenter = ReviewDialogPresenter(activity, reviewInteractor)
    val bucketLoader = module.koinContext.instanceRegistry.resolve(InstanceRequest("", BucketLoader::class, null, InjectionDefaults.parameters())) as BucketLoader
    val modelLoader = module.koinContext.instanceRegistry.resolve(InstanceRequest("", SkyModelLoader::class, null, InjectionDefaults.parameters())) as SkyModelLoader
    val skyPathInference = module.koinContext.instanceRegistry.resolve(InstanceRequest("", PicnicSkyInferenceRepository::class, null, InjectionDefaults.parameters())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.koinContext.propertyResolver.getRequired("sky_positive_threshold") as Number).toFloat()
    val threadTransformer = ThreadTransformer()
    // ImageClassifier is built inline here and again in createSharePagerPresenterFactory, so each
    // factory gets its own classifier with its own ThreadTransformer, while sharing the loader and
    // repository singletons.
    val imageClassifier = ImageClassifier(modelLoader, skyPathInference, positiveThreshold, threadTransformer)
    // The DeleteMediaUseCase registered in galleryModule is passed as the factory's fourth
    // argument, after the dialog presenter, bucket loader and classifier.
    val removeInvalidInference = module.koinContext.instanceRegistry.resolve(InstanceRequest("", DeleteMediaUseCase::class, null, InjectionDefaults.parameters())) as DeleteMediaUseCase
    return CenterMenuPresenterFactory(dialogPresenter, bucketLoader, imageClassifier, removeInvalidInference)
}

/**
 * No Activity is read from the parameters. The factory depends only on a classifier built from the
 * model loader, the inference repository and the threshold.
 */
private fun createSharePagerPresenterFactory(module: ModuleDefinition, parameters: ParameterList): SharePagerPresenterFactory {
    val modelLoader = module.koinContext.instanceRegistry.resolve(InstanceRequest("", SkyModelLoader::class, null, InjectionDefaults.parameters())) as SkyModelLoader
    val skyPathInference = module.koinContext.instanceRegistry.resolve(InstanceRequest("", PicnicSkyInferenceRepository::class, null, InjectionDefaults.parameters())) as PicnicSkyInferenceRepository
    val positiveThreshold = (module.koinContext.propertyResolver.getRequired("sky_positive_threshold") as Number).toFloat()
    val threadTransformer = ThreadTransformer()
    val imageClassifier = ImageClassifier(modelLoader, skyPathInference, positiveThreshold, threadTransformer)
    return SharePagerPresenterFactory(imageClassifier)
}

/**
 * The builder hands its receiver to definePhotoModule, which registers the two photo presenter
 * factories on it.
 */
val photoModule = module { definePhotoModule(this) }

/**
 * Registers the two Kind.Single storage beans that coreModule's SkyStore and ReviewInteractor
 * factories resolve by interface type.
 */
private fun defineRepositoryModule(module: ModuleDefinition): Unit {
    val skyLocalSource = BeanDefinition("", SkyLocalSource::class, kind = Kind.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createSkyLocalSource(module, parameters) })
    module.definitions.add(skyLocalSource)
    val reviewRepository = BeanDefinition("", ReviewRepository::class, kind = Kind.Single, isEager = false, allowOverride = false,
        definition = { parameters -> createReviewRepository(module, parameters) })
    module.definitions.add(reviewRepository)
    return Unit
}

private fun createSkyLocalSource(module: ModuleDefinition, parameters: ParameterList): SkyLocalSource {
    // SkyLocalSourceImpl receives only the resolved Context. Callers see it through the
    // SkyLocalSource interface it is registered under.
    return SkyLocalSourceImpl(module.koinContext.instanceRegistry.resolve(InstanceRequest("", Context::class, null, InjectionDefaults.parameters())) as Context)
}

private fun createReviewRepository(module: ModuleDefinition, parameters: ParameterList): ReviewRepository {
    // The review repository is built from the same registry Context and is exposed only as
    // ReviewRepository.
    return SharedPrefsReviewRepository(module.koinContext.instanceRegistry.resolve(InstanceRequest("", Context::class, null, InjectionDefaults.parameters())) as Context)
}

/**
 * The builder hands its receiver to defineRepositoryModule, which registers the two storage
 * singletons on it.
 */
val repositoryModule = module { defineRepositoryModule(this) }
