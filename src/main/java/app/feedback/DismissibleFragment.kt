/*
 * Shows a feedback screen whose view binding is inflated in onCreateView and cleared in
 * onDestroyView, with a presenter created and attached in onCreate and detached in onDestroy. The
 * close button hands control back to the activity's back handling.
 */
package app.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.base.FeedbackView
import app.binding.FeedbackBinding

class DismissibleFragment : BaseFragment(), FeedbackView {

  private lateinit var presenter: DismissPresenter
  private var binding: FeedbackBinding? = null
  /**
   * Throws a NullPointerException when read before onCreateView or after onDestroyView, so
   * getRootView and bindCloseButton must run inside that window.
   */
  private val requireBinding get() = binding!!

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    presenter = DismissPresenter().apply { attachView(this@DismissibleFragment) }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    binding = FeedbackBinding.inflate(inflater, container, false)
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.detachView()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Dropping the binding here lets the views be released while the fragment instance itself
    // stays alive.
    binding = null
  }

  override fun getRootView(): View = requireBinding.root

  override fun onPause() {
    super.onPause()
    presenter.onAttached()
  }

  override fun onResume() {
    super.onResume()
    presenter.onDestroy()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    bindCloseButton()
  }

  private fun bindCloseButton() {
    requireBinding.closeButton.setOnClickListener { requireActivity().onBackPressed() }
  }

  companion object {
    private val TAG = DismissibleFragment::class.java.simpleName

    fun newInstance(): DismissibleFragment =
      DismissibleFragment().apply { arguments = Bundle() }
  }
}
