package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prilanix.screendimmer.R
import java.io.Serializable

/** The upgrade offer as a bottom sheet: a short pitch and a button that opens the upgrade screen. */
open class UpgradeBottomSheetDialog : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sheet_upgrade, container, false)
        view.findViewById<View>(R.id.sheetUpgradeButton)!!.setOnClickListener {
            startActivity(Intent().setClassName(requireContext(), "com.prilanix.screendimmer.upgrade.UpgradeActivity"))
            dismiss()
        }
        return view
    }
}

/** What the main screen hands its upgrade sheet ("init_model"). */
class UpgradeInitModel : Serializable

/** The sounds screen's upgrade sheet: the same sheet, set up and shown under the names that screen calls. */
class SleepSoundsUpgradeSheet : UpgradeBottomSheetDialog() {
    fun putArguments(arguments: Bundle) {
        setArguments(arguments)
    }

    fun showSheet(host: BaseActivity.HostFragments, tag: String) {
        show(host.manager, tag)
    }
}
