package util.buffer

import bytes.Buffer
import bytes.ByteArrayHolder

internal val HEX_DIGIT_CHARS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/**
 * Delegates to byteCountOfCodePoints; see there for when it returns -1.
 */
internal fun utf8ByteCount(
  bs: ByteArray,
  codePointCount: Int,
): Int = bs.byteCountOfCodePoints(codePointCount)

internal fun hexDigitValue(c: Char) = c.hexDigitToInt()

private fun Char.hexDigitToInt(): Int =
  when (val digitChar = this) {
    in '0'..'9' -> digitChar.code - '0'.code
    in 'a'..'f' -> 10 + (digitChar.code - 'a'.code)
    in 'A'..'F' -> 10 + (digitChar.code - 'A'.code)
    else -> throw IllegalArgumentException("Unexpected hex digit: $this")
  }

internal fun ByteArrayHolder.commonWrite(
  buffer: Buffer,
  offset: Int,
  byteCount: Int,
) {
  buffer.write(data, offset, byteCount)
}

/**
 * Returns the number of UTF-16 chars that the first [codePointCount] code points of this UTF-8
 * data decode to. Returns -1 if a malformed sequence, a control character other than '\n' and
 * '\r', or U+FFFD comes before that.
 */
private fun ByteArray.byteCountOfCodePoints(codePointCount: Int): Int {
  var i = 0
  var charCount = 0
  var codePointsSeen = 0
  while (i < size) {
    // Result when the data stops decoding at this point.
    val endResult = if (codePointsSeen == codePointCount) charCount else -1
    val c = this[i].toInt()
    val codePoint: Int
    val byteCount: Int
    if (c >= 0) { // 0xxxxxxx
      codePoint = c
      byteCount = 1
    } else if (c shr 5 == -2) { // 110xxxxx
      if (size <= i + 1) return endResult
      val b1 = this[i + 1].toInt()
      if (b1 and 0xc0 != 0x80) return endResult

      // For bytes C3 A9, the sign-extended values combine to 0xE9 (é); 0xf80 cancels the marker
      // and sign bits.
      codePoint = b1 xor 0xf80 xor (c shl 6)
      // Rejects overlong encodings of values a shorter form could hold.
      if (codePoint < 0x80) return endResult
      byteCount = 2
    } else if (c shr 4 == -2) { // 1110xxxx
      if (size <= i + 2) return endResult
      val b1 = this[i + 1].toInt()
      if (b1 and 0xc0 != 0x80) return endResult
      val b2 = this[i + 2].toInt()
      if (b2 and 0xc0 != 0x80) return endResult

      // -0x1e080 clears the UTF-8 marker bits of all three bytes.
      codePoint = b2 xor -0x1e080 xor (b1 shl 6) xor (c shl 12)
      if (codePoint < 0x800) return endResult
      if (codePoint in 0xd800..0xdfff) return endResult
      byteCount = 3
    } else if (c shr 3 == -2) { // 11110xxx
      if (size <= i + 3) return endResult
      val b1 = this[i + 1].toInt()
      if (b1 and 0xc0 != 0x80) return endResult
      val b2 = this[i + 2].toInt()
      if (b2 and 0xc0 != 0x80) return endResult
      val b3 = this[i + 3].toInt()
      if (b3 and 0xc0 != 0x80) return endResult

      codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (c shl 18)
      if (codePoint > 0x10ffff) return endResult
      // Surrogate values are not valid code points on their own.
      if (codePoint in 0xd800..0xdfff) return endResult
      if (codePoint < 0x10000) return endResult
      byteCount = 4
    } else {
      return endResult
    }

    // Returns before the checks below, so data past the requested prefix never affects the result.
    if (codePointsSeen == codePointCount) return charCount
    codePointsSeen++
    if (codePoint != '\n'.code && codePoint != '\r'.code &&
      (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd
    ) {
      return -1
    }
    // Code points above U+FFFF take a surrogate pair.
    charCount += if (codePoint < 0x10000) 1 else 2
    i += byteCount
  }

  return charCount
}
