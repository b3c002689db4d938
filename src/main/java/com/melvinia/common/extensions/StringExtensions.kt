package com.melvinia.common.extensions

import org.apache.commons.validator.routines.EmailValidator

/**
 * A null receiver is reported as invalid.
 */
fun String?.isValidEmail(): Boolean {
    // false rejects local addresses; true allows top-level-domain addresses.
    val emailValidator = EmailValidator.getInstance(false, true)
    return emailValidator.isValid(this)
}

/**
 * Will return `null` when length is exceeding the [maxLength].
 *
 * @param[inclusive] whether a length equal to [maxLength] is allowed. When `true` (default)
 * the check is `length <= maxLength` otherwise `length < maxLength`.
 */
fun String.takeIfShorterThan(maxLength: Int, inclusive: Boolean = true): String? {
    // Example with maxLength 5: "hello" is kept when inclusive and gives null otherwise.
    return if(if(inclusive) length > maxLength else length >= maxLength) null else this
}
