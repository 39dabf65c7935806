/*
 * Turns a Filter's operation list into a chain of GPU processors and draws them one after another,
 * each into a shared ring of offscreen textures, with only the last one drawing into the target
 * framebuffer. Construction builds the processors, then the SizedFilter, mix and bitmap-input
 * lists, applies the filter's mix levels and sizes the texture ring. onResize must run before
 * draw, because it creates the textures and the single framebuffer that draw binds. prepareBitmaps
 * loads asset bitmaps for Bitmap operations and hands them to the processors that take them as
 * inputs; release frees the GL objects, the bitmaps and every processor.
 */
package app.filter.pipeline

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Size
import android.util.SparseArray
import app.filter.abstracts.BitmapAcceptable
import app.filter.abstracts.MixFilter
import app.filter.abstracts.SizedFilter
import app.filter.base.FilterTarget
import app.filter.factory.OperationFactory
import app.filter.base.BaseFilter
import app.filter.base.MixOperation
import app.filter.operation.MergeOperation
import app.gl.coords.CubeTextureType
import app.bitmap.BitmapLoader
import app.bitmap.ViewportState
import app.util.GlUtil
import app.util.Logger2
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.model.filter.Operation
import java.nio.FloatBuffer
import kotlin.math.max
import kotlin.math.min

/**
 * [Filter]위한 [BaseFilter]객체들과 에셋을 준비해주고, 오퍼레이션 순서대로 그려줍니다.
 */
class FilterPipeline(
    private val filter: Filter
) : FilterTarget() {

    // region [데이터 멤버]
    private val processors = SparseArray<BaseFilter>()

    /**
     * Ids of Bitmap operations, filled in buildDependencyGraph; drawOperation checks them to
     * decide whether a mix texture should come from the texture ring.
     */
    private val bitmapOperationIds = ArrayList<Int>()

    /**
     * 방식
     *   <오퍼레이션 아이디, 오퍼레이션 객체> - 오퍼레이션 역순 정렬
     */
    private val operationPairs = ArrayList<Pair<Int, BaseFilter>>()

    /**
     * [SizedFilter] 인 프로세서들입니다.
     * 생성된 [ArrayList] 는 [FilterPipeline] 내부에서 관리됩니다.
     */
    private val gpuProcessors = ArrayList<SizedFilter>()

    /**
     * 스카이 믹스, 이미지 믹스 값을 전달받는 프로세서들입니다.
     */
    private val skyMixTargets = ArrayList<MixFilter>()
    /**
     * Processors whose operation is owned by Image and that are MixFilter; a processor here that
     * is also a MergeOperation ends with the image level after applyMixes, because image levels
     * are set second.
     */
    private val imageMixTargets = ArrayList<MixFilter>()

    /**
     * <비트맵을 받는 프로세서, 비트맵 오퍼레이션 아이디>
     */
    private val bitmapTargets = ArrayList<Pair<BitmapAcceptable, Int>>()

    // render settings
    private val defaultCubeBuffer = GlUtil.getCubeTextureBuffer(CubeTextureType.CUBE_OES)

    /**
     * Buffers used for every intermediate pass; only the last operation uses the buffers passed to
     * draw.
     */
    private val defaultTextureBuffer = GlUtil.getCubeTextureBuffer(CubeTextureType.TEXTURE_0)

    /**
     * Checked together with each operation's own downscale wish in loadAssetBitmap; both must be
     * true to decode at 1024 x 1024.
     */
    private var downscaleEnabled = true

    // pipeline properties
    private var mirrorEnabled = true
    private var size = Size(0, 0)
    /**
     * Size of the texture ring that getTexture and attachTexture index into, kept at least 1 so
     * the modulo there never divides by zero.
     */
    private var textureCount = 0

    /**
     * 중간 결과를 그리는 텍스쳐들입니다. ([textureCount] 개)
     */
    private var textures: IntArray? = null

    /**
     * Holds one framebuffer, created in onResize; every intermediate pass reuses it by attaching a
     * different ring texture.
     */
    private var framebuffers: IntArray? = null

    /**
     * Set once onResize has created textures and framebuffers here, so release deletes only GL
     * objects this pipeline made.
     */
    private var texturesOwned = false
    // endregion

    init {
        // Order matters: the collect steps read processors and operationPairs, and applyMixes
        // needs the mix lists already filled.
        buildOperations()
        collectGpuProcessors()
        collectMixProcessors()
        applyMixes()
        buildDependencyGraph()
        textureCount = decideTextureCount()
        if (textureCount == 0) {
            textureCount = 1
        }
    }

    companion object

    /**
     * Picks the extension by prefix, e.g. "lookup/warm" becomes "lookup/warm.png" and "grain/soft"
     * becomes "grain/soft.jpg".
     */
    private fun String.toAssetFileName(): String {
        return if (this.startsWith("lookup")) {
            "$this.png"
        } else {
            "$this.jpg"
        }
    }

    /**
     * 오퍼레이션들의 입력 관계로부터 필요한 텍스쳐 개수를 계산합니다.
     */
    private fun decideTextureCount(): Int {
        // 192 turns each input id back into the position of its operation below (input - 191).
        val granularity = 192
        // Shifts each id down by one and each input up to input - 1 + 192, so the input - 191
        // below gives back the original input id as a list position.
        val virtualizedOps = filter.operation.map {
            Operation(it.id - 1, it.type, granularity.toString(), granularity.toFloat(), Operation.Owner.None, it.inputs.map { i -> i - 1 + granularity }, it.extra)
        }
        val opCount = virtualizedOps.size
        val opIds = IntArray(opCount)
        // Only inputs whose position lies before the first Bitmap operation count; with no Bitmap
        // operation every input counts.
        var firstBitmapOperationIndex = Int.MAX_VALUE
        for (i in 0 until opCount) {
            opIds[i] = virtualizedOps[i].id
            if (virtualizedOps[i].type == Operation.Type.Bitmap) {
                firstBitmapOperationIndex = min(firstBitmapOperationIndex, i)
            }
        }
        var maxTerm = Int.MIN_VALUE
        virtualizedOps.forEachIndexed { index, operation ->
            operation.inputs?.forEach { input ->
                val inputIndex = max(input - 191, 0)
                if (inputIndex != -1 && inputIndex < firstBitmapOperationIndex) {
                    val inputId = opIds[inputIndex]
                    // The term is how far ahead the producing operation sits from its consumer;
                    // e.g. ops with ids 1, 2, 3 at positions 0, 1, 2, where op 3 reads input 1,
                    // give opIds[1] = 1 and term 1 - 2 = -1, so one texture is enough.
                    val term = inputId - index
                    maxTerm = max(maxTerm, term)
                }
            }
        }
        // With no inputs maxTerm stays Int.MIN_VALUE, and adding 1 to it does not overflow, so the
        // result is 1.
        return max(maxTerm + 1, 1)
    }

    /**
     * 에셋의 서치대상을 정해진 포맷인 디렉토리 스트링으로 바꿔줍니다. ('_' → '/')
     */
    private val String.toAssetPath: String
        get() = replace("_".toRegex(), "/")

    /**
     * 에셋 경로의 비트맵을 읽어옵니다.
     * 다운스케일이 허용되면 1024 x 1024 크기로 읽습니다.
     */
    fun loadAssetBitmap(
        assetFilePath: String,
        downscale: Boolean
    ): Bitmap? {
        // Underscores become directory separators before the extension is added.
        return assetFilePath
            .toAssetPath
            .toAssetFileName().let {
                when(downscaleEnabled && downscale) {
                    true -> BitmapLoader.decodeWithDiskCache(it, 1024, 1024)
                    false -> BitmapLoader.decodeAssetFile(it)
                }
            }
    }

    private fun List<Int>?.logOperation(pair: Pair<Int, BaseFilter>) {
        val operationID = pair.first
        val operation = pair.second

        // Reads inputs[0] as the source, where 0 means the pipeline's input texture, and inputs[1]
        // as the second input, if present; this is logging only and changes no state.
        val sourceTextureId = when {
            this == null -> "NO_TEXTURE"
            this[0] == 0 -> "원본"
            else -> this[0].toString()
        }

        val targetTextureId = when {
            this == null || this.size == 1 -> "No_SourceTexture"
            else -> this[1].toString()
        }

        val logTag = "FilterApplied"

        Logger2.venom(logTag, "--------------------------------------------------------------------")
        Logger2.venom(logTag, "Operation ID : $operationID")
        Logger2.venom(logTag, "Operation Class : ${operation::class.java}")
        Logger2.venom(logTag, "Operation Target : $sourceTextureId")
        Logger2.venom(logTag, "Operation SourceTexture : $targetTextureId")
        Logger2.venom(logTag, "Decided Texture Count : $textureCount")
        Logger2.venom(logTag, "--------------------------------------------------------------------")

    }

    /**
     * Resolves an operation's first input to a GL texture: 0 gives the texture passed to draw, any
     * other id gives its ring slot, and a null list gives -1.
     */
    fun List<Int>?.getInputTexture(input: Int): Int = when {
        this != null -> if (this[0] == 0) {
            input
        } else {
            getTexture(this[0])
        }
        else -> {
            -1
        }
    }

    /**
     * Ring slot is (id - 2) % textureCount; with two textures, ids 2, 3 and 4 map to slots 0, 1
     * and 0, so outputs are reused once no later pass needs them.
     */
    fun getTexture(id: Int): Int {
        return textures!![(id - 2) % textureCount]
    }

    fun attachTexture(id: Int) {
        // Makes the ring texture for this id the colour target of whatever framebuffer is bound,
        // so the next draw writes there.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures!![(id - 2) % textureCount], 0)
    }

    fun setDebugMode(v: Boolean) {}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    fun initProcessors() {
        for (processor in gpuProcessors) {
            // Each SizedFilter gets the captured tilt once here, while drawOperation pushes the
            // live tilt on every frame.
            processor.applyViewport(true, ViewportState.capturedTilt())
        }
    }

    /**
     * 필터의 스카이 믹스, 이미지 믹스 값을 각 프로세서에 적용합니다.
     */
    fun applyMixes() {
        for(processor in skyMixTargets) {
            processor.setMixLevel(filter.skyMix)
        }
        for(processor in imageMixTargets) {
            processor.setMixLevel(filter.imageMix)
        }
    }
    /**
     * [OperationFactory] 에게 프로세서 객체 제작을 요청하고 [processors] sparseArray 에 전달합니다.
     * [operationPairs] 는 오퍼레이션 역순으로 뒤집힙니다.
     */
    fun buildOperations() {
        // 1.비트맵이 아닌 오퍼레이션마다 드로잉을 위한 오퍼레이션 객체를 만듭니다.
        // 2.생성된 오퍼레이션 객체와 아이디는 [ArrayList] 에 소유되고, 역순으로 뒤집힙니다.
        for (operation in filter.operation.asSequence().filter { it.type != Operation.Type.Bitmap }) {
            // Bitmap operations get no processor; their images reach consumers through setBitmap
            // instead.
            val processor = OperationFactory.createOperation(operation)
            processors.put(operation.id, processor)
            operationPairs += operation.id to processor
        }
        // operationPairs is reversed after the loop, so draw walks the operations from last to
        // first in filter order.
        operationPairs.reverse()
    }

    /**
     * [SizedFilter] 인 프로세서를
     * 리스트 [gpuProcessors] 로 따로 묶어서 관리합니다.
     */
    fun collectGpuProcessors() {
        for (pair in operationPairs) {
            val processor = pair.second
            if (processor is SizedFilter) {
                gpuProcessors += processor
            }
        }
    }

    fun collectMixProcessors() {
        for (op in filter.operation.asSequence()) {
            val processor = processors[op.id] ?: continue
            // Every MergeOperation receives the sky mix level, whoever owns its operation.
            if (processor is MergeOperation) {
                skyMixTargets       += processor
            }
        }
        for (op in filter.operation.asSequence().filter { it.owner == Operation.Owner.Image }) {
            val processor = processors[op.id]
            if (processor is MixFilter) {
                imageMixTargets     += processor
            }
        }
    }

    fun buildDependencyGraph() {
        for (op in filter.operation.filter { it.type == Operation.Type.Bitmap }) {
            bitmapOperationIds += op.id
        }
        // Produces one pair per consumer and bitmap input, e.g. op 5 with inputs [3, 1], where 1
        // is a Bitmap operation, yields (processor 5, 1).
        bitmapTargets +=
            filter.operation.filter { processors[it.id] is BitmapAcceptable }
                .filter { operation -> operation.inputs.any { bitmapOperationIds.contains(it) } }
                .map { operation ->
                    operation.inputs.filter { bitmapOperationIds.contains(it) }.map { it to operation }
                }.flatten().map {
                    processors[it.second.id] as BitmapAcceptable to it.first
                }
    }


    override fun prepareBitmaps()
    {
        super.prepareBitmaps()
        for (processor in operationPairs.asSequence().map { it.second })
        {
            // Processors are prepared before any bitmap is handed to them.
            processor.prepare()
        }
        val bitmaps = filter.operation
            .filter { it.type == Operation.Type.Bitmap }
            .mapNotNull { operation ->
                loadAssetBitmap(operation.name, !operation.isFullBitmap())?.let { operation.id to it }
            }.toMap()

        for (pair in bitmapTargets)
        {
            pair.first.setBitmap(bitmaps[pair.second])
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// DRAW Section (draw & override)
    ///////////////////////////////////////////////////////////////////////////////////////////////
    override fun draw(tex: Int, vertexBuffer: FloatBuffer?, texBuffer: FloatBuffer?)
    {
        try {
            // Intermediate passes all render into this one framebuffer; textures and framebuffers
            // must already exist from onResize, or the !! fails.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers!![0])
            for ( (index, pair) in operationPairs.withIndex())
            {
                val isLastOperation = (index == operationPairs.lastIndex)
                if ( isLastOperation )
                {
                    // Only the final pass switches to the target framebuffer from FilterTarget, so
                    // its output is what the caller sees.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, currentFramebuffer())
                }
                drawOperation( isLastOperation, tex, vertexBuffer!!, texBuffer!!, pair)
            }
        }
        catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
    }


    fun drawOperation(
        isLastOperation: Boolean,
        tex: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
        operationOrderPair: Pair<Int, BaseFilter>) {
        val id      = operationOrderPair.first
        val processor = operationOrderPair.second

        // Looks up the operation by position id - 1, which holds only while ids are 1-based
        // positions in filter.operation.
        val op = filter.operation[id - 1]

        if (!isLastOperation) {
            // The last pass draws straight into the bound target framebuffer, so no ring texture
            // is attached for it.
            attachTexture(id)
        }

        // Bitmap inputs come through setBitmap in prepareBitmaps, so only texture-only mixes take
        // inputs[1] as the mix texture; an input of 0 is the pipeline's input texture.
        if (bitmapOperationIds.none { op.inputs.contains(it) }) {
            if (processor is MixOperation) {
                processor.setMixTexture(if (op.inputs[1] == 0) tex else getTexture(op.inputs[1]))
            }
        }

        if (processor is SizedFilter) {
            // The live tilt is pushed on every pass, so viewport changes show up on the next
            // frame.
            processor.updateViewport(ViewportState.liveTilt())
        }
        op.inputs.logOperation(operationOrderPair)
        processor.draw(
            op.inputs.getInputTexture(tex),
            if (isLastOperation) {
                cubeBuffer
            } else {
                defaultCubeBuffer
            },
            if (isLastOperation) {
                textureBuffer
            } else {
                defaultTextureBuffer
            }
        )
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /// SEC. interfaces
    //////////////////////////////////////////////////////////////////////////////////////////////
    fun setDownscaleEnabled(enabled: Boolean) {
        downscaleEnabled = enabled
    }

    fun setSize(value: Size) {
        size = value
        for (processor in gpuProcessors) {
            // Stores the size and pushes it to every SizedFilter; onResize does the same push
            // without storing the size.
            processor.setSize(size.width, size.height)
        }
    }

    override fun setMirrorEnabled(value: Boolean) {
        mirrorEnabled = value
        for (processor in gpuProcessors) {
            // Passed only to SizedFilter processors; the others never see the mirror flag.
            processor.setMirrorEnabled(value)
        }
    }

    fun setImageMixLevel(mixLevel: Float) {
        for (target in imageMixTargets) {
            target.setMixLevel(mixLevel)
        }
    }

    fun setSkyMixLevel(mixLevel: Float) {
        for (target in skyMixTargets) {
            target.setMixLevel(mixLevel)
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// SEC. overrides
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun release() {
        super.release()
        // Textures and framebuffers are deleted only when onResize created them; bitmaps are then
        // freed once per bitmap-input pair, and every processor is destroyed.
        textures?.takeIf { texturesOwned }?.let {
            GLES20.glDeleteTextures(it.size, it, 0)
        }
        framebuffers?.takeIf { texturesOwned }?.let {
            GLES20.glDeleteFramebuffers(it.size, it, 0)
        }
        for (pair in bitmapTargets) {
            pair.first.releaseBitmap()
        }
        for (pair in operationPairs) {
            pair.second.destroy()
        }
    }

    override fun onResize(width: Int, height: Int) {
        super.onResize(width, height)
        // Old GL objects are deleted before new ones of the new size are made, so a resize leaks
        // nothing.
        textures?.let {
            GLES20.glDeleteTextures(it.size, it, 0)
        }
        framebuffers?.let {
            GLES20.glDeleteFramebuffers(it.size, it, 0)
        }
        textures = GlUtil.createTextures(width, height, textureCount)
        // One framebuffer is enough because attachTexture swaps its colour attachment before each
        // intermediate pass.
        framebuffers = GlUtil.createFramebuffers(1)
        texturesOwned = true
        for (processor in gpuProcessors) {
            processor.setSize(width, height)
        }
    }
}
