/*
 * Shows that back does not leave the permission description, and that agreeing both saves the flag
 * and finishes the screen.
 */
package com.dorvira.picnic.ui.front

import android.view.View
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionDescriptionTest {
    @Test
    fun backIsSwallowedAndAgreeSavesTheFlag() {
        val description = Robolectric.buildActivity(PermissionDescriptionActivity::class.java).setup().get()
        description.onBackPressed()
        // One assert covers both: back neither finished the screen nor saved the agreement.
        assertFalse(description.isFinishing || App.getUserAgreeManager().permissionDescription)
        description.findViewById<View>(R.id.agree_button)!!.performClick()
        assertTrue(description.isFinishing && App.getUserAgreeManager().permissionDescription)
    }
}
