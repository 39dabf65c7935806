/*
 * Routes an operation record to the factory for its type: Single, Mix or IntensityMix.
 */
package app.filter.factory

import app.filter.base.BaseFilter
import com.dorvira.picnic.model.filter.Operation

object OperationFactory {

    private val TAG = OperationFactory::class.java.simpleName

    fun createOperation(operation: Operation): BaseFilter {
        return when (operation.type) {
            Operation.Type.Single -> SingleOperationFactory.createSingleOperation(operation)
            Operation.Type.Mix -> MixOperationFactory.createMixOperation(operation)
            // IntensityMix goes to the blend factory, which rejects a negative intensity before it
            // looks at the name.
            Operation.Type.IntensityMix -> BlendFilterFactory.createFilter(operation)
            else -> throw RuntimeException("[$TAG]Not defined operation name.")
        }
    }

}
