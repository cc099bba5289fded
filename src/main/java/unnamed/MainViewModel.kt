package unnamed

import androidx.lifecycle.ViewModel

/** MainActivity's purchase rule: a premium flag may be cleared only a day after a purchase was last seen. */
class MainViewModel : ViewModel() {
    fun canRevokePurchase(@Suppress("UNUSED_PARAMETER") type: String): Boolean =
        System.currentTimeMillis() - PrefManager.mPref.getLong("lkjsf78dghld76jhsj6dlgkh", 0L) >= REVOKE_AFTER_MS

    companion object {
        const val REVOKE_AFTER_MS = 24L * 60 * 60 * 1000
    }
}
