/*
 * Abstract top bar for photo screens that shows a page counter and a close button, and acts as the
 * PhotoBaseView for a presenter that subclasses supply. The presenter is created and attached in
 * onCreate and detached in onDestroy, so one presenter spans every view this fragment creates. The
 * binding exists only between onCreateView and onDestroyView. Counter calls return early while the
 * fragment is inactive.
 */
package app.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.binding.PhotoBaseTopBinding

abstract class PhotoBaseTopFragment<T : PhotoBaseView> : BaseFragment(), PhotoBaseView {
    protected lateinit var presenter: PhotoBasePresenter

    private var binding: PhotoBaseTopBinding? = null

    private val currentBinding get() = binding!!

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // Attachment happens once per fragment instance, before any view or binding exists.
        presenter = createPresenter().apply { attachView(this@PhotoBaseTopFragment) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is stored before the base class's onCreateView runs, so currentBinding is
        // usable from then on.
        binding = PhotoBaseTopBinding.inflate(inflater, container, false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared so the destroyed view hierarchy is not held; currentBinding throws until the
        // next onCreateView.
        binding = null
    }

    override fun showPageIndex(index: Int, count: Int) {
        if (!isFragmentActive())
            return

        // index is zero-based, so index 0 of 5 shows "1 / 5".
        currentBinding.pageCounter.setText("${index + 1} / $count")
    }

    override fun hideCounter() {
        if (!isFragmentActive())
            return

        currentBinding.pageCounter.visibility = View.INVISIBLE
    }

    override fun showCounter() {
        if (!isFragmentActive())
            return

        currentBinding.pageCounter.visibility = View.VISIBLE
    }

    override fun getRootView(): View = currentBinding.root

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // After each global layout the presenter pushes the current mode again, so the counter's
        // visibility matches it.
        presenter.refreshCounter()
    }

    override fun onUiVisibilityChanged(
        visibility: Boolean
    ) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // The click does nothing when the hosting activity is not a PhotoActivity.
        currentBinding.closeButton.setOnClickListener {
            (requireActivity() as? PhotoActivity)?.onCloseClicked()
        }
    }

    protected abstract fun createPresenter(): PhotoBasePresenter

    protected abstract fun initViews()
}
