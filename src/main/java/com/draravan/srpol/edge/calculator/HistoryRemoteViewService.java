/*
 * Fills a remote list with the calculator history saved in the default shared preferences. The
 * factory reloads its snapshot in onDataSetChanged, and getCount and getViewAt then read that
 * snapshot; until the first reload the count is zero. Each row shows the expression wrapped for
 * the help view and the result formatted as text. It also attaches fill-in intents: tapping the
 * row sends the raw double to the panel, and the copy button sends the shown text for the
 * clipboard. One extra position past the last entry is drawn with its container hidden.
 */
package com.draravan.srpol.edge.calculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sec.android.app.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryRemoteViewService extends RemoteViewsService {

    private static final String TAG = "CalculatorPanel.RemoteViewService";

    /**
     * Line width passed to formatExpressionText; a line longer than this is broken at the last
     * arithmetic sign before the overflow.
     */
    private static final int MAX_CHARS_IN_HELP_VIEW_LINE = 29;

    /**
     * Set in onCreate and used by the factory for colors, the version check and the loading view's
     * package name.
     */
    private Context mContext;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.i(TAG, "onGetViewFactory");
        return new HistoryRemoteViewFactory();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        mContext = this;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    private class HistoryRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory {

        private List<HistoricalEntry> mHistory;

        @Override
        public void onCreate() {
            Log.i(TAG, "onCreate: " + HistoryRemoteViewFactory.class.getSimpleName());
        }

        @Override
        public void onDataSetChanged() {
            Log.i(TAG, "onDataSetChanged: " + HistoryRemoteViewFactory.class.getSimpleName());
            // Replaces the whole snapshot, so getCount and getViewAt see the new entries only
            // after this call.
            mHistory = getHistory();
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "onDestroy: " + HistoryRemoteViewFactory.class.getSimpleName());
        }

        @Override
        public int getCount() {
            if (mHistory != null) {
                // One more than the number of entries: with 3 entries the count is 4, positions 0
                // to 2 show rows and position 3 takes the hidden branch below.
                return mHistory.size() + 1;
            } else {
                return 0;
            }
        }

        @Override
        public RemoteViews getViewAt(int pos) {
            RemoteViews rv =
                    new RemoteViews(getPackageName(), R.layout.help_view_list_item);
            if (pos < mHistory.size()) {
                rv.setViewVisibility(R.id.help_view_list_item_container, View.VISIBLE);
                String expression = mHistory.get(pos).expression;
                Double result = mHistory.get(pos).result;
                rv.setTextViewText(R.id.help_view_list_item_equation, ExpressionFormatter.formatExpressionText(expression,
                        MAX_CHARS_IN_HELP_VIEW_LINE));
                String modifiedResult = ExpressionFormatter.formatDoubleToString(result);
                rv.setTextViewText(R.id.help_view_list_item_result, "=" + modifiedResult);
                // change color in UI 3.0
                if (CommonUtils.isSepVersionGreaterThan(mContext, CommonUtils.SEP_VERSION_FOR_ONE_UI_3_0)) {
                    rv.setTextColor(R.id.help_view_list_item_result,
                            mContext.getColor(R.color.help_view_result_text_color_ui_3_0));
                    rv.setTextColor(R.id.help_view_list_item_equation,
                            mContext.getColor(R.color.help_view_result_text_color_ui_3_0));
                }

                // The row tap carries the unformatted double, so the panel gets the full value
                // rather than the shortened display text.
                Intent updatePanelIntent = new Intent(Constants.ACTION_SEND_RESULT);
                updatePanelIntent.putExtra(Constants.EXTRA_SEND_TO_PANEL, true);
                updatePanelIntent.putExtra(Constants.EXTRA_RESULT, result);
                rv.setOnClickFillInIntent(R.id.help_view_list_item, updatePanelIntent);

                // The copy button carries modifiedResult, the same string shown after "=", so the
                // clipboard receives what the user sees.
                Intent copyToClipboardIntent = new Intent(Constants.ACTION_SEND_RESULT);
                copyToClipboardIntent.putExtra(Constants.EXTRA_RESULT, modifiedResult);
                copyToClipboardIntent.putExtra(Constants.EXTRA_SEND_TO_CLIPBOARD, true);
                rv.setOnClickFillInIntent(R.id.img_btn_copy, copyToClipboardIntent);

                // The last real entry hides its divider, so no line is drawn under the final row.
                if (pos == mHistory.size() - 1) {
                    rv.setViewVisibility(R.id.help_view_list_item_divider, View.GONE);
                } else {
                    rv.setViewVisibility(R.id.help_view_list_item_divider, View.VISIBLE);
                }
            } else {
                rv.setViewVisibility(R.id.help_view_list_item_container, View.GONE);
            }

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(mContext.getPackageName(), R.layout.history_list_empty_loading_view);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private List<HistoricalEntry> getHistory() {
            Log.i(TAG, "getHistory");
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // Entries are stored as indexed pairs from 0 to this count minus one; with no count
            // key the list is empty.
            int historyNumber = p.getInt(Constants.HISTORY_NUMBER_PREF, 0);
            List<HistoricalEntry> history = new ArrayList<>(historyNumber);
            for (int i = 0; i < historyNumber; i++) {
                // An absent expression key leaves the expression null.
                String expression = p.getString(Constants.EXPRESSION_PREFIX_PREF + i, null);
                // Results are kept as the raw long bits of a double; an absent key falls back to
                // Long.MIN_VALUE, whose bits decode to -0.0.
                Double result = Double.longBitsToDouble(p.getLong(Constants.RESULT_PREFIX_PREF + i,
                        Long.MIN_VALUE));
                history.add(new HistoricalEntry(expression, result));
            }
            Log.i(TAG, "getHistory: list=" + history);
            return history;
        }
    }

    /**
     * Plain holder for one history row; toString serves the log line in getHistory.
     */
    private static class HistoricalEntry {

        public HistoricalEntry(String expression, Double result) {
            this.expression = expression;
            this.result = result;
        }

        public String expression;
        public Double result;

        @Override
        public String toString() {
            return "HistoricalEntry{" +
                    "expression='" + expression + '\'' +
                    ", result=" + result +
                    '}';
        }
    }
}
