/*
 * Stand-in for the Edge host SDK's provider: a receiver that turns the host's enable and update
 * broadcasts into onEnabled and onUpdate.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SlookCocktailProvider extends BroadcastReceiver {

    public static final String ACTION_COCKTAIL_ENABLED =
            "com.samsung.android.cocktail.action.COCKTAIL_ENABLED";
    public static final String ACTION_COCKTAIL_UPDATE =
            "com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_COCKTAIL_ENABLED.equals(action)) {
            onEnabled(context);
        } else if (ACTION_COCKTAIL_UPDATE.equals(action)) {
            SlookCocktailManager manager = SlookCocktailManager.getInstance(context);
            onUpdate(context, manager,
                    manager.getCocktailIds(new ComponentName(context, getClass())));
        }
    }

    public void onEnabled(Context context) {
    }

    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
    }
}
