package org.brivotia.stadtradeln.ui.map

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * An [Observer] which forwards every change to the given function.
 */
internal class FunctionObserver(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {

    /**
     * Exposes the wrapped function so equality can compare it with other function adapters.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Two observers are equal if both are function adapters with equal function delegates,
     * regardless whether they are actually the same object.
     *
     * @param other an Object to compare this with
     * @return true if other is an Observer and FunctionAdapter with the same functionDelegate. Otherwise false.
     */
    override fun equals(other: Any?): Boolean {
        // A new wrapper around the same function equals an earlier one, even though they are
        // different objects.
        return other is Observer<*> && other is FunctionAdapter &&
                this.functionDelegate == other.functionDelegate
    }

    /**
     * Calculates a hash code based on the function delegate.
     *
     * @return the hash code of the function delegate
     */
    override fun hashCode(): Int {
        // Hashing the delegate keeps hashCode consistent with equals.
        return functionDelegate.hashCode()
    }

    /**
     * See interface documentation.
     */
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
