/*
 * Hosts the top notice menu. It creates and attaches a presenter in onCreate and forwards pause,
 * resume and destroy to it. Its back click hands control to the host activity's back handling, so
 * closing works the same as the system back key.
 */
package com.dorvira.picnic.ui.notice.top

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.OnClick
import com.dorvira.picnic.R
import com.dorvira.picnic.ui.base.BaseFragment

class TopMenuFragment : BaseFragment() {

    private lateinit var presenter: TopMenuPresenter

    override val layoutResId: Int
        get() = R.layout.notice_menu_top

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = TopMenuPresenter()
        presenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflation is left entirely to BaseFragment, which gets the layout from layoutResId.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    @OnClick
    fun onMoveBackClick() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // click works only while the fragment is in an activity.
        requireActivity().onBackPressed()
    }

    companion object {

        private val TAG = TopMenuFragment::class.java.simpleName

        fun newInstance(): TopMenuFragment {
            // The arguments Bundle is empty, so the fragment carries no parameters.
            val f = TopMenuFragment()
            val args = Bundle()
            f.arguments = args
            return f
        }
    }
}
