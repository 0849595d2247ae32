/*
 * Asks the Play in-app review library for review info and, if that succeeds, shows the review flow
 * on the given activity. The listener gets OnCompleteListener once the flow task completes, or
 * OnErrorListener when the info request fails; a null listener is ignored.
 */
package com.pelralin.devicestracker.view;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class GoogleStart {


    public static void launchGooglePlay(final Activity activity, final GoogleStarListener googleStarListener) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                // The flow task's result is not inspected, so completion is reported either way.
                flow.addOnCompleteListener(task1 -> {
                    if (googleStarListener != null)
                        googleStarListener.OnCompleteListener();
                });
            } else {
                if (googleStarListener != null)
                    googleStarListener.OnErrorListener();
            }
        });
    }

    public interface GoogleStarListener {

        void OnErrorListener();

        void OnCompleteListener();
    }
}
