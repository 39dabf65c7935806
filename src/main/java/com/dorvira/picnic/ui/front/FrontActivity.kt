package com.dorvira.picnic.ui.front

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import app.binding.FrontBinding
import com.dorvira.picnic.App
import com.dorvira.picnic.R
import com.google.firebase.analytics.FirebaseAnalytics
import component.getKoinContext
import platform.InjectionDefaults
import injection.request.InstanceRequest
import app.resources.FrontViewModel
import tasks.Disposable

class FrontActivity : BaseActivity() {

    override val defaultColor = R.color.front_background
    override val lightNavigationBar: Boolean? = false
    override val hasNavProtection = true
    override fun applyInsetsListener(view: View) = Unit

    private lateinit var binding: FrontBinding

    // 처음 사용할 때 의존성 컨테이너에서 FrontViewModel 을 가져온다.
    private val frontViewModel: FrontViewModel by run {
        // Parameters are built once when the property is created; the view model itself is
        // resolved on first use, during onCreate.
        val parameters = InjectionDefaults.parameters()
        lazy<FrontViewModel> {
            getKoinContext(this).instanceRegistry
                .resolve(InstanceRequest("", FrontViewModel::class, null, parameters))
        }
    }

    private lateinit var analytics: FirebaseAnalytics
    private var job: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FrontBinding.inflate(layoutInflater)
        val view = binding.root
        setupEdgeToEdge(view)

        analytics = FirebaseAnalytics.getInstance(this)
        // When the launcher starts this activity on top of an existing task, this duplicate
        // instance is finished so the task comes forward as it was, and starts nothing.
        if (isLauncherTask) {
            finish()
            return
        }
        frontViewModel.start()

        // The permission description screen opens on every start until the permissionDescription
        // setting turns true.
        if (!App.getUserAgreeManager().permissionDescription) {
            openPermissionDescription()
        }
    }

    /**
     * 태스크 루트가 아닌데 런처(MAIN/LAUNCHER)로 다시 시작된 것인지 구분하기 위함.
     */
    private val isLauncherTask: Boolean
        get() = (!isTaskRoot
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN == intent.action)

    override fun onDestroy() {
        // The job is disposed before super.onDestroy() so nothing outlives the activity.
        job?.dispose()
        super.onDestroy()
    }

    private fun openPermissionDescription() {
        val intent = Intent(this, PermissionDescriptionActivity::class.java)
        startActivity(intent)
    }
}
