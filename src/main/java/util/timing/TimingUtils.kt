package util.timing

object TimingUtils {


    /**
     * Returning execution time of [code] in milliseconds
     */
    @JvmStatic
    fun <T> measureWithResult(code: () -> T): Pair<T, Double> {
        // nanoTime is only meaningful as a difference between two readings.
        val startTime = System.nanoTime()
        // If code throws, no duration is returned.
        val result = code()
        val endTime = System.nanoTime()

        //convert to milliseconds
        val duration = (endTime - startTime) / 1000000.0
        return Pair(result, duration)
    }


    /**
     * Returning execution time of [code] in milliseconds
     */
    @JvmStatic
    fun measure(code: () -> Unit): Double {
        val startTime = System.nanoTime()
        code()
        val endTime = System.nanoTime()

        //convert to milliseconds
        return (endTime - startTime) / 1000000.0
    }
}
