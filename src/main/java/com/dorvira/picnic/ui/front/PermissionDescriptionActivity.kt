/*
 * Shows a full-screen explanation of the app's permissions that the back gesture cannot close. The
 * only way out is the agree button, which saves the PermissionDescription agreement as true and
 * finishes. That saved flag is the permissionDescription value the front screen checks before
 * preloading its intro ad.
 */
package com.dorvira.picnic.ui.front

import android.annotation.SuppressLint
import android.os.Bundle
import app.base.BaseActivity
import com.dorvira.picnic.App
import com.dorvira.picnic.model.UserAgree
import app.binding.PermissionDescriptionBinding

/**
 * PermissionDescriptionActivity shows permission description.
 */
class PermissionDescriptionActivity : BaseActivity() {

  private lateinit var binding: PermissionDescriptionBinding

  override fun isLightStatusBar(): Boolean {
    return true
  }

  /**
   * The override leaves out the call to super, so the back action does nothing and the user must
   * press agree.
   */
  @SuppressLint("MissingSuperCall", "GestureBackNavigation")
  override fun onBackPressed() {
    // do nothing.
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = PermissionDescriptionBinding.inflate(layoutInflater)
    setupEdgeToEdge(binding.root)
    binding.agreeButton.setOnClickListener {
      App.getUserAgreeManager().saveAgreeInfo(UserAgree.Type.PermissionDescription, true)
      finish()
    }
  }
}
