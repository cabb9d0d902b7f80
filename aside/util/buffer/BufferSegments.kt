package util.buffer

import bytes.Buffer
import bytes.Options
import bytes.Segment
import bytes.toUtf8Bytes
import java.io.EOFException

/**
 * Lowercase ASCII hex digits, indexed by digit value.
 */
internal val HEX_DIGIT_BYTES = "0123456789abcdef".toUtf8Bytes()

/**
 * Returns true if the range within this buffer starting at `segmentPos` in `segment` is equal to
 * `bytes[bytesOffset..bytesLimit)`.
 */
internal fun rangeEquals(
  segment: Segment,
  segmentPos: Int,
  bytes: ByteArray,
  bytesOffset: Int,
  bytesLimit: Int,
): Boolean {
  var segment = segment
  var segmentPos = segmentPos
  var bytesOffset = bytesOffset

  var segmentLimit = segment.limit
  var data = segment.data

  var i = bytesOffset
  while (i < bytesLimit) {
    // Checked before reading, so a start position at a segment's limit moves on to the next
    // segment. The range must fit in the chain, or the missing next segment throws.
    if (segmentPos == segmentLimit) {
      segment = segment.next!!
      data = segment.data
      segmentPos = segment.pos
      segmentLimit = segment.limit
    }

    if (data[segmentPos] != bytes[i]) {
      return false
    }
    segmentPos++
    i++
  }

  return true
}

/**
 * Removes and returns the characters before the line break that ends at index [newline], then
 * skips the "\n" or "\r\n".
 */
@Throws(EOFException::class)
internal fun Buffer.readUtf8Line(newline: Long): String = when {
  // The newline > 0 check keeps index -1 from being read. For "ab\r\n" with newline 3, this
  // returns "ab" and skips 2 bytes.
  newline > 0 && this[newline - 1] == '\r'.code.toByte() -> {
    // Read everything until '\r\n', then skip the '\r\n'.
    val result = readUtf8(newline - 1L)
    skip(2L)
    result
  }

  else -> {
    // Read everything until '\n', then skip the '\n'.
    val result = readUtf8(newline)
    skip(1L)
    result
  }
}

/**
 * Returns the index of the option in [options] that this buffer starts with, or -1 if none does.
 * With [selectTruncated], returns -2 if the buffer ends before the match is decided.
 */
internal fun Buffer.selectPrefix(
  options: Options,
  selectTruncated: Boolean = false,
): Int {
  // An empty buffer can decide no match, so it counts as truncated.
  val head = this.head ?: return if (selectTruncated) -2 else -1

  var s: Segment? = head
  var data = head.data
  var pos = head.pos
  var limit = head.limit

  // Each node starts with a scan or select count, then the option index ending there, or -1. A
  // negative count scans that many bytes; otherwise count bytes follow, then count next steps.
  val trie = options.intArray
  var triePos = 0
  var prefixIndex = -1

  navigateTrie@

  while (true) {
    val scanOrSelect = trie[triePos++]
    val possiblePrefixIndex = trie[triePos++]
    if (possiblePrefixIndex != -1) {
      // Remembers the longest option matched so far, returned if a later byte mismatches.
      prefixIndex = possiblePrefixIndex
    }
    if (s == null) break

    val nextStep: Int
    if (scanOrSelect < 0) {
      // Scan: take multiple bytes from the buffer and the trie, looking for any mismatch.
      val scanByteCount = -scanOrSelect
      var trieLimit = triePos + scanByteCount
      while (true) {
        val byte = data[pos++].toInt() and 0xff
        if (byte != trie[triePos++]) return prefixIndex // Fail 'cause we found a mismatch.
        val scanComplete = triePos == trieLimit
        if (pos == limit) {
          s = s!!.next!!
          pos = s.pos
          data = s.data
          limit = s.limit
          // Segments form a ring, so reaching head again means the whole buffer was read.
          if (s === head) {
            // We were exhausted before the scan completed.
            if (!scanComplete) break@navigateTrie
            s = null // No more segments to load.
          }
        }
        if (scanComplete) {
          nextStep = trie[triePos]
          break
        }
      }
    } else {
      // Select: take one byte from the buffer and find a match in the trie.
      val selectChoiceCount = scanOrSelect
      val byte = data[pos++].toInt() and 0xff
      val selectLimit = triePos + selectChoiceCount
      while (true) {
        if (triePos == selectLimit) return prefixIndex // Fail 'cause we didn't find a match.
        if (byte == trie[triePos]) break
        triePos++
      }
      nextStep = trie[triePos + selectChoiceCount]
      if (pos == limit) {
        s = s!!.next!!
        pos = s.pos
        data = s.data
        limit = s.limit
        if (s === head) {
          s = null // No more segments to load.
        }
      }
    }
    // A non-negative step is an option index; a negative one is the negated trie position of the
    // next node.
    if (nextStep >= 0) return nextStep // Found a matching option.
    triePos = -nextStep // Found another node to continue the search.
  }

  // We break out of the loop above when we've exhausted the buffer without exhausting the trie.
  if (selectTruncated) return -2
  return prefixIndex
}
