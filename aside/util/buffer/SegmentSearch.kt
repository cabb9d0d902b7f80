package util.buffer

import bytes.SegmentedBuffer

/**
 * Returns the index of `value` in [array]`[fromIndex:toIndex)`, or
 * `-(insertion point) - 1` if the value isn't present (empty ranges never
 * contain the value).
 *
 * The [queried range][fromIndex] until [toIndex] must be already sorted by ascending order.
 */
internal fun IntArray.binarySearchInts(value: Int, fromIndex: Int, toIndex: Int): Int {
  var index_ = fromIndex
  var lo = index_
  var hi = toIndex - 1
  while (lo <= hi) {
    // ushr keeps the midpoint correct even when lo + hi overflows.
    val mid = (lo + hi).ushr(1)
    val midVal = get(mid)
    if (midVal < value) lo = mid + 1 else if (midVal > value) hi = mid - 1 else return mid
  }
  return -lo - 1
}

internal fun SegmentedBuffer.findSegmentIndex(pos: Int): Int {
  // Searching pos + 1 in the ascending directory finds the first entry of at least pos + 1. For
  // [3, 7], pos 3 gives index 1.
  val index_ = directory.binarySearchInts(pos + 1, 0, segments.size)
  return when {
    index_ < 0 -> index_.inv()
    else -> index_
  }
}
