/*
 * Stores a tensor as one flat float array whose length is the product of its dimensions; resizing
 * keeps the leading values.
 */
package tensor

import kotlin.math.min

class Tensor(shape: IntArray) {

    companion object SizeHelper {
        fun computeSize(shape: IntArray): Int {
            if (shape.isEmpty()) throw UnsupportedOperationException("Empty array can't be reduced.")
            var size = shape[0]
            for (i in 1..shape.lastIndex) {
                size *= shape[i]
            }
            return size
        }
    }

    private var size: Int

    private var shape: IntArray

    val rank: Int
        get() = shape.size

    var data: FloatArray
        private set

    init {
        this.shape = shape
        size = computeSize(shape)
        data = FloatArray(size)
    }

    fun resize(shape: IntArray) {
        this.shape = shape
        val newSize = computeSize(shape)
        val newData = FloatArray(newSize)
        // Keeps the first min(old, new) values and leaves the rest zero: shape [2,3] resized to
        // [2,4] copies 6 values and zero-fills 2.
        data.copyInto(newData, 0, 0, min(size, newSize))
        data = newData
        size = newSize
    }

    fun getDim(index: Int) = shape[index]
}
