/*
 * Drives paging and a filter preview. A filter view is made from an image path and then takes
 * filters. Sharing either receives a uri or reports that there is nothing to share.
 */
package app.photo

import android.net.Uri
import app.base.FeedbackView
import app.ui.animation.PageDirection
import com.dorvira.picnic.model.filter.Filter

/** The photo pager with its filter preview. */
interface PhotoPagerView : FeedbackView {
    fun setCurrentPage(index: Int)
    fun createFilterView(imagePath: String)
    fun clearFilterView()
    fun applyFilter(filter: Filter)
    fun refreshFilter()
    fun animateFilterName(direction: PageDirection)
    fun showFilterInfo(filter: Filter)
    fun setSkyFilterEnabled(enabled: Boolean)
    fun getWorkingImagePath(): String?
    fun onNothingToShare()
    fun shareImage(uri: Uri)
    fun showErrorMessage(e: Throwable)
    fun setActivityBarVisible(visible: Boolean)
}
