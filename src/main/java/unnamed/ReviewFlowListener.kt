/*
 * Acts as a success listener: once a review request yields a ReviewInfo, that ReviewInfo is passed
 * to launchReviewFlow with MainActivity as the host.
 */
package unnamed

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.prilanix.screendimmer.activities.MainActivity

/** Starts the Play in-app review once its request succeeded. */
class ReviewFlowListener(
    private val manager: ReviewManager,
    @Suppress("UNUSED_PARAMETER") variant: Int,
    private val activity: MainActivity,
) : OnSuccessListener<ReviewInfo> {
    override fun onSuccess(info: ReviewInfo) {
        // The Task returned by launchReviewFlow is dropped, so its completion is not observed.
        manager.launchReviewFlow(activity, info)
    }
}
