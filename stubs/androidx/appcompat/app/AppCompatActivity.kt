// Stand-in for androidx.appcompat, which this machine can't get: the framework's Activity under its name.
package androidx.appcompat.app

/**
 * The real AppCompatActivity extends FragmentActivity; this one has no AppCompat delegate.
 */
open class AppCompatActivity : android.app.Activity()
