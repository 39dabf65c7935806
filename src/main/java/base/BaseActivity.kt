/*
 * Subclasses supply a layout id. onCreate inflates that layout and binds the annotated views, and
 * addFragment commits add transactions.
 */
package base

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import butterknife.ButterKnife

/**
 * Base of the screens built from a layout id: sets the layout, binds its Butterknife views and
 * adds fragments into its containers.
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract val layoutResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this)
    }

    fun addFragment(@IdRes containerId: Int, fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().add(containerId, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        // commit runs the transaction asynchronously; the back stack entry, when added, has no
        // name.
        transaction.commit()
    }
}
