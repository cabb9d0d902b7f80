package app.ui

import com.nulabinc.zxcvbn.Zxcvbn
import java.util.regex.Pattern

class PasswordValidator {
    private val scorer = Zxcvbn()

    /**
     * Evaluates the strength of a password per ZXCVBN
     *
     * @param password: the password to test
     * @return a PasswordStrength instance
     */
    fun evaluate(password: String): PasswordStrength {
        // matches() needs the whole string to match, and '.' skips line terminators, so a password
        // with a newline fails all three checks.
        val uppercase = UPPERCASE_PATTERN.matcher(password)
        val lowercase = LOWERCASE_PATTERN.matcher(password)
        val hasDigits = DIGIT_PATTERN.matcher(password)

        val strength = scorer.measure(password)

        return PasswordStrength(
            password.length,
            strength.score > 1,
            strength.score,
            uppercase.matches() && lowercase.matches(),
            hasDigits.matches(),
            password.isEmpty()
        )
    }

    class PasswordStrength(
        length: Int,
        zxcvbnPassed: Boolean,
        zxcvbnScore: Int,
        multiRegister: Boolean,
        containsNumbers: Boolean,
        passwordEmpty: Boolean
    ) {
        /**
         * Describes an empty password: every check fails.
         */
        constructor() : this(0, false, 0, false, false, true)

        /**
         * If this password is long enough.
         */
        val hasMinLength = length >= 8

        /**
         * If this password is complex enough based on the ZXCVBN output.
         */
        val zxcvbnPassed = zxcvbnPassed

        /**
         * If this password has upper and lower case characters
         */
        val hasUpperAndLower = multiRegister

        /**
         * If this password has digits
         */
        val containsNumbers = containsNumbers

        /**
         * The raw score computed by ZXCVBN.
         */
        val zxcvbnScore = zxcvbnScore

        /**
         * If this password is empty.
         */
        val passwordEmpty = passwordEmpty

        /**
         * The actual password score given to the user as strength. Can be between 0 and 2.
         *
         * A password that is not long enough always scores 0.
         */
        val score = if (hasMinLength) {
            // Caps the result at 2; e.g. length 10 with raw 4 gives 2, raw 1 gives 1, while length
            // 6 always gives 0.
            if (zxcvbnScore > 1) 2 else zxcvbnScore
        } else {
            0
        }

        /**
         * Case and digit checks do not affect validity.
         */
        fun isValid(): Boolean {
            return hasMinLength && zxcvbnPassed
        }
    }

    companion object {
        val LOWERCASE_PATTERN = Pattern.compile("(.*[a-z].*)")
        val UPPERCASE_PATTERN = Pattern.compile("(.*[A-Z].*)")
        val DIGIT_PATTERN = Pattern.compile(".*\\d+.*")
    }
}
