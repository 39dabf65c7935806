/*
 * A fragment on the main_setting layout whose back button finishes the whole host activity, not
 * just this fragment.
 */
package mainsetting

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.dorvira.picnic.R

/**
 * The settings screen's header: its title and a back button.
 */
class MainSettingFragment : Fragment(R.layout.main_setting) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireViewById throws if the id is absent instead of returning null, so a layout
        // without the back button fails here.
        ViewCompat.requireViewById<View>(view, R.id.setting_move_back).setOnClickListener { requireActivity().finish() }
    }

    companion object {
        fun newInstance() = MainSettingFragment()
    }
}
