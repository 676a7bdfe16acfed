// Stand-in for androidx.appcompat, which this machine can't get: the framework's views under its names.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

/**
 * Only the two-argument constructor exists here, and the AppCompat tinting is absent.
 */
open class AppCompatImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)

open class AppCompatTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
