/*
 * Builds a two-input mix operation from an operation record's name, or throws for an unknown name.
 */
package app.filter.factory

import app.filter.base.MixOperation
import app.filter.operation.LookupOperation
import app.filter.operation.MergeOperation
import app.filter.operation.ReplaceOperation
import com.dorvira.picnic.model.filter.Operation

object MixOperationFactory {

    private val TAG = MixOperationFactory::class.java.simpleName

    /**
     * None of these constructors takes arguments, so the record's intensity is ignored here.
     */
    fun createMixOperation(operation: Operation): MixOperation {
        when (operation.name) {
            "merge" -> return MergeOperation()
            "replace" -> return ReplaceOperation()
            "lookup" -> return LookupOperation()
        }
        throw RuntimeException("[$TAG]Not defined operation name.")
    }

}
