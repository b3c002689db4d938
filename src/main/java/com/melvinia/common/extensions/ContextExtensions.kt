package com.melvinia.common.extensions

import android.content.Context
import android.util.TypedValue

/** Extract an attribute from the context of the given type. */
fun Context.getThemeAttr(attrId: Int): TypedValue {

    val typedValue = TypedValue()
    // Passing true follows references, so typedValue holds the final resolved value.
    theme.resolveAttribute(attrId, typedValue, true)
    return typedValue
}
