/*
 * Edge-panel broadcast receiver that keeps a calculation history in the default SharedPreferences
 * and pushes panel content through the cocktail manager. Intents for adding, clearing or sending a
 * result arrive in onReceive, which writes preferences and then calls updateCocktail.
 * updateCocktail rebuilds the CocktailInfo for PanelView, including the help view that
 * getHelpRemoteViews builds from the stored history count. After a non-result update, a delayed
 * runnable tells the panel's remote_list to reload, so the list picks up preference writes made
 * just before. The preference key scheme (count plus indexed entries) is shared with the history
 * list service.
 */
package com.draravan.srpol.edge.calculator;

import static com.draravan.srpol.edge.calculator.Constants.*;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager.CocktailInfo;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;
import com.sec.android.app.common.utils.CommonUtils;

/**
 * CalculatorPanel provider for Edge Screen.
 */

public class CocktailProvider extends SlookCocktailProvider {

    private static final String TAG = "CalculatorPanel.Provider";

    /**
     * One Toast reused across calls, so repeated copies replace the shown text instead of queueing
     * new toasts.
     */
    private Toast mToast;

    /**
     * Only the first cocktail id is updated; a null manager, null ids or an empty array leave the
     * panel untouched.
     */
    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailManager,
                         int[] cocktailIds) {
        Log.i(TAG, "onUpdate");
        if (cocktailManager != null && cocktailIds != null && cocktailIds.length > 0) {
            Bundle extras = new Bundle();
            cocktailManager.updateCocktail(
                    cocktailIds[0],
                    new CocktailInfo.Builder(
                            new ComponentName(context.getPackageName(),
                                    PanelView.class.getName()))
                            .setContentInfo(extras)
                            .setHelpView(getHelpRemoteViews(context)).build());
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored version of 0 means the version key was never written, so this branch runs once
        // per fresh preference store and resets the history count before recording
        // SHARED_PREF_VERSION.
        int version = sharedPref.getInt(SHARED_PREF_VERSION_PREF, 0);
        if (version == 0) {
            //initialize history
            sharedPref.edit().
                    putInt(HISTORY_NUMBER_PREF, 0)
                    .apply();
            sharedPref.edit().
                    putInt(SHARED_PREF_VERSION_PREF, SHARED_PREF_VERSION).apply();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent returns before super.onReceive, so the base class never sees it.
        if (intent == null) {
            return;
        }
        // Runs before any branch, so showToast and the other helpers always run after the cocktail
        // context is set.
        CommonUtils.setsCocktailContext(context);
        String action = intent.getAction();
        Log.i(TAG, "onReceive : action=" + action);
        if (ACTION_ADD_TO_HISTORY.equals(action)) {
            String expression = intent.getStringExtra(EXTRA_EXPRESSION);
            // A missing result extra becomes negative infinity, and that value is stored in
            // history as is.
            Double result = intent.getDoubleExtra(EXTRA_RESULT, Double.NEGATIVE_INFINITY);
            Log.i(TAG, "onReceive : expression=" + expression + " result=" + result);
            //add the last calculation into the history list
            saveToHistory(context, expression, result);
            // The bundle has no EXTRA_RESULT, so updateCocktail also schedules the list refresh
            // that shows the new entry.
            updateCocktail(context, new Bundle());
        } else if (ACTION_CLEAR_HISTORY_ACTION.equals(action)) {
            // Only the count is reset; the indexed entries stay in preferences but are hidden
            // because getHelpRemoteViews hides the list at count 0, and later saves overwrite them
            // from index 0.
            PreferenceManager.getDefaultSharedPreferences(context).
                    edit().putInt(HISTORY_NUMBER_PREF, 0).apply();
            Bundle extras = new Bundle();
            extras.putBoolean(EXTRA_HISTORY_CLEARED, true);
            updateCocktail(context, extras);

        } else if (ACTION_SEND_RESULT.equals(action)) {
            boolean toClipboard = intent.getBooleanExtra(EXTRA_SEND_TO_CLIPBOARD, false);
            boolean toPanel = intent.getBooleanExtra(EXTRA_SEND_TO_PANEL, false);
            Log.i(TAG, "onReceive: " + "toClipboard=" + toClipboard + " toPanel="+toPanel);
            // Both flags are checked independently, so one intent can update the panel and copy to
            // the clipboard.
            if (toPanel) {
                Double result = intent.getDoubleExtra(EXTRA_RESULT, Double.NEGATIVE_INFINITY);
                Log.i(TAG, "onReceive: " + "result=" + result);
                /* pass the result to the panel */
                Bundle extras = new Bundle();
                // Because this bundle contains EXTRA_RESULT, updateCocktail skips the delayed
                // history list refresh.
                extras.putDouble(EXTRA_RESULT, result);
                updateCocktail(context, extras);
            }

            if (toClipboard) {
                //this will copy the result to clipboard
                String result = intent.getStringExtra(EXTRA_RESULT);
                Log.i(TAG, "onReceive: " + "result=" + result);
                ClipboardManager clipboard = (ClipboardManager) context.
                        getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText(context.getPackageName(), result);
                clipboard.setPrimaryClip(clip);
                showToast(context, context.getString(R.string.copied_to_clipboard));
            }
        }
        // Called after the custom actions so the base provider can still dispatch its own actions.
        super.onReceive(context, intent);
    }

    private void showToast(Context context, String text) {
        if (mToast == null)
            mToast = CommonUtils.makeToastAsCocktailContext(text, Toast.LENGTH_SHORT);
        else
            mToast.setText(text);
        mToast.show();
    }

    /**Notify the cocktail UI to refresh the ListView with the new data*/
    private static class UpdateHistoryListRunnable implements Runnable {
        private Context mContext;

        UpdateHistoryListRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            SlookCocktailManager cocktailManager =
                    SlookCocktailManager.getInstance(mContext);
            int[] cocktailIds = cocktailManager.getCocktailIds(
                    new ComponentName(mContext, CocktailProvider.class));
            if (cocktailIds != null && cocktailIds.length > 0) {
                // Only the remote_list collection is invalidated; the rest of the panel keeps the
                // views sent by updateCocktail.
                cocktailManager.notifyCocktailViewDataChanged(cocktailIds[0], R.id.remote_list);
            }
        }
    }

    private void updateCocktail(Context context,
                                Bundle extras,
                                SlookCocktailManager cocktailManager,
                                int[] cocktailIds) {
        Log.i(TAG, "updateCocktail cocktailIds: "
                + (cocktailIds != null ? cocktailIds.length : "no_cocktail found"));
        if (cocktailIds != null && cocktailIds.length > 0) {
            // The list refresh is wanted for null extras or any extras without a result, such as
            // after adding or clearing history.
            boolean update = extras == null || !extras.containsKey(EXTRA_RESULT);
            Log.i(TAG, "updateCocktail: " + update);

            //send the extras as content info to the panel view
            cocktailManager.updateCocktail(
                    cocktailIds[0],
                    new CocktailInfo.Builder(
                            new ComponentName(context.getPackageName(),
                                    PanelView.class.getName()))
                            .setContentInfo(extras)
                            .setHelpView(getHelpRemoteViews(context)).build());
            if (update) {
                //refresh the history list after a short delay
                new Handler().postDelayed(new UpdateHistoryListRunnable(context), 200);
            }
        }
    }

    /**
     * Looks up the ids registered for this provider class and delegates; no ids means nothing is
     * sent.
     */
    private void updateCocktail(Context context, Bundle extras) {
        Log.i(TAG, "updateCocktail");
        SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(context);
        int[] cocktailIds =
                cocktailManager.getCocktailIds(new ComponentName(context, CocktailProvider.class));
        updateCocktail(context, extras, cocktailManager, cocktailIds);
    }


    /**Add the expression to SharedPreferences*/
    private void saveToHistory(Context context, String expression, Double result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The current count is also the next free index, for example a count of 3 writes keys
        // ending in 3 and raises the count to 4.
        int historyNumber = prefs.getInt(HISTORY_NUMBER_PREF, 0);
        Log.i(TAG, "saveToHistory " + "historyNumber=" + historyNumber);
        // SharedPreferences has no double type, so the result is stored as raw long bits and must
        // be read back with Double.longBitsToDouble.
        editor.putString(EXPRESSION_PREFIX_PREF + historyNumber, expression).
                putLong(RESULT_PREFIX_PREF + historyNumber, Double.doubleToRawLongBits(result)).
                putInt(HISTORY_NUMBER_PREF, historyNumber + 1);
        editor.apply();
    }

    private RemoteViews getHelpRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.help_view_main_layout);

        int historyNumber = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(HISTORY_NUMBER_PREF, 0);
        // With no history, the list and clear button are hidden and no intents or adapter are
        // attached.
        if (historyNumber > 0) {
            remoteViews.setViewVisibility(R.id.help_view_lists_container, View.VISIBLE);
            Log.i(TAG, "getHelpRemoteViews " + "historyNumber " + historyNumber);
            final Intent copyResultIntent = new Intent(context, CocktailProvider.class);
            copyResultIntent.setAction(ACTION_SEND_RESULT);
            // FLAG_MUTABLE lets per-item fill-in intents from the list adapter add their extras to
            // this template before it is sent.
            PendingIntent copyPendingIntent = PendingIntent
                    .getBroadcast(context, 0, copyResultIntent,
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.remote_list, copyPendingIntent);
            Intent remoteViewIntent = new Intent(context, HistoryRemoteViewService.class);
            // The list rows come from HistoryRemoteViewService, which reads the same preference
            // entries written by saveToHistory.
            remoteViews.setRemoteAdapter(R.id.remote_list, remoteViewIntent);
            Intent clearHistoryIntent = new Intent(context, CocktailProvider.class);
            clearHistoryIntent.setAction(ACTION_CLEAR_HISTORY_ACTION);
            // Both broadcasts use request code 0 but different actions, so they resolve to
            // separate PendingIntents and FLAG_UPDATE_CURRENT only refreshes each one's own
            // extras.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, clearHistoryIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setViewVisibility(R.id.help_view_clear_button_area, View.VISIBLE);
            // Clearing the click on the surrounding area leaves the inner button as the only view
            // that fires the clear broadcast.
            remoteViews.setOnClickPendingIntent(R.id.help_view_clear_button_area, null);
            remoteViews.setOnClickPendingIntent(R.id.help_view_clear_button, pendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.help_view_lists_container, View.GONE);
            remoteViews.setViewVisibility(R.id.help_view_clear_button_area, View.GONE);
        }
        return remoteViews;
    }


}
