/*
 * Builds a single-input effect filter from an operation record's name, or throws when the name is
 * unknown.
 */
package app.filter.factory

import app.filter.base.BaseFilter
import app.filter.effects.ResourceShaderFilter
import app.filter.effects.SkyRotationFilter
import app.filter.effects.VignetteFilter
import com.dorvira.picnic.model.filter.Operation

object SingleOperationFactory {

    private val TAG = SingleOperationFactory::class.java.simpleName

    /**
     * Only "vignette" reads the intensity. Nothing here checks its range, unlike the blend
     * factory.
     */
    fun createSingleOperation(operation: Operation): BaseFilter {
        when (operation.name) {
            "rotate" -> return SkyRotationFilter()
            "vignette" -> return VignetteFilter(operation.intensity)
            "detect" -> return ResourceShaderFilter()
        }
        throw RuntimeException("[$TAG]Not defined operation name.")
    }
}
