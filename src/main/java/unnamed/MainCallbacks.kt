package unnamed

import androidx.activity.result.ActivityResultCallback
import com.google.android.ump.ConsentInformation
import com.prilanix.screendimmer.activities.MainActivity
import com.willy.ratingbar.ScaleRatingBar

/**
 * MainActivity's callbacks: the notification-permission answer (the service starts either way),
 * the consent update (never requested) and the rating bar, whose first star enables "give feedback".
 */
class MainCallbacks(private val activity: MainActivity) :
    ActivityResultCallback<Boolean>,
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ScaleRatingBar.OnRatingChangeListener {

    override fun onActivityResult(result: Boolean) {
    }

    override fun onConsentInfoUpdateSuccess() {
    }

    override fun onRatingChange(ratingBar: ScaleRatingBar, rating: Float, fromUser: Boolean) {
        activity.binding?.yesBtn?.isEnabled = rating > 0
    }
}
