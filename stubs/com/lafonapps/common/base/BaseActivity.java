// Stand-in for the ad library's base activity (com.lafonapps.common), which no registry serves.
// Ads are not rebuilt: it shows no ad, and its hooks on a user's action and on a finished action do nothing.
package com.lafonapps.common.base;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class BaseActivity extends Activity {

    /**
     * The layout's container where the ad library would put its banner.
     */
    protected abstract ViewGroup getBannerViewContainer();

    /**
     * Called when the user acts on the screen (picks, cancels).
     */
    public void onUserAction() {
    }

    /**
     * Called when an action such as a delete has been carried out.
     */
    public void onActionDone() {
    }
}
