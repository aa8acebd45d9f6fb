/*
 * Stand-in for the Edge host's panel base class. The host creates a panel by class name with
 * (Context, Context cocktailContext) and drives it through these calls.
 */
package com.samsung.android.cocktailbar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class SemAbsCocktailLoadablePanel {

    public SemAbsCocktailLoadablePanel(Context context, Context cocktailContext) {
    }

    public abstract View getView();

    public abstract void onCreate();

    public abstract void onDestroy();

    public abstract void onReceiveContentInfo(Bundle data);
}
