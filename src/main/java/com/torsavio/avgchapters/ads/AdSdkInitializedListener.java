/*
 * Declares a single callback that takes a Context and an int ad type code.
 */
package com.torsavio.avgchapters.ads;

import android.content.Context;

public interface AdSdkInitializedListener {
    void OnInitializeCompleted(Context context, int adType);
}
