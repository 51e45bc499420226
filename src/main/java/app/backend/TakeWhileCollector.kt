@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.backend

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

/**
 * Passes values on while the suspend predicate returns true. The first value that fails it is
 * dropped and ends the flow with an AbortFlowException owned by this collector.
 */
class TakeWhileCollector(
    @JvmField val predicate: Function2<Any?, Any?, Any?>,
    @JvmField val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if ((predicate as suspend (Any?) -> Any?).invoke(value) == true) {
            collector.emit(value)
        } else {
            throw AbortFlowException(this)
        }
    }
}
