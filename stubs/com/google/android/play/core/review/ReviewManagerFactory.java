/*
 * Stand-in for Play Core in-app review (Play Core 1.x, not served by any registry reached here):
 * only the members this app calls. No review dialog is shown.
 */
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
