@file:Suppress("UNCHECKED_CAST")

package app.backend

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Keeps the latest upstream value in ref and emits what the suspend function makes of it.
 */
class TransformingCollector(
    @JvmField val ref: Ref.ObjectRef<Any?>,
    @JvmField val collector: FlowCollector<Any?>,
    @JvmField val function: Function2<Any?, Any?, Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        ref.element = value
        collector.emit((function as suspend (Any?) -> Any?).invoke(value))
    }
}
