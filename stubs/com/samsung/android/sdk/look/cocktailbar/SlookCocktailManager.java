/*
 * Stand-in for the Edge panel host and its SDK manager. It keeps the panels that the host has
 * enabled, loads the panel class that a CocktailInfo names and hands it the content extras, and
 * records the data-changed notices that a host turns into list refreshes.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.samsung.android.cocktailbar.SemAbsCocktailLoadablePanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlookCocktailManager {

    private static SlookCocktailManager sInstance;

    private final Context mContext;
    private final Map<ComponentName, int[]> mCocktailIds = new HashMap<>();
    private final Map<Integer, CocktailInfo> mInfos = new HashMap<>();
    private final Map<Integer, SemAbsCocktailLoadablePanel> mPanels = new HashMap<>();
    private final List<Integer> mDataChangedViewIds = new ArrayList<>();
    private int mNextCocktailId = 1;

    private SlookCocktailManager(Context context) {
        mContext = context;
    }

    /** One host a process; a new application (a new test) gets a new one. */
    public static synchronized SlookCocktailManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SlookCocktailManager(app);
        }
        return sInstance;
    }

    public int[] getCocktailIds(ComponentName provider) {
        int[] ids = mCocktailIds.get(provider);
        return ids != null ? ids.clone() : new int[0];
    }

    public void updateCocktail(int cocktailId, CocktailInfo info) {
        mInfos.put(cocktailId, info);
        SemAbsCocktailLoadablePanel panel = mPanels.get(cocktailId);
        if (panel == null) {
            try {
                panel = (SemAbsCocktailLoadablePanel) Class.forName(info.mPanel.getClassName())
                        .getConstructor(Context.class, Context.class)
                        .newInstance(mContext, mContext);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load " + info.mPanel, e);
            }
            mPanels.put(cocktailId, panel);
            panel.onCreate();
        }
        panel.onReceiveContentInfo(info.mContentInfo);
    }

    public void notifyCocktailViewDataChanged(int cocktailId, int viewId) {
        mDataChangedViewIds.add(viewId);
    }

    // The host's own side.

    /** Enables a panel for the provider: gives it an id, then sends the enable and update broadcasts. */
    public int enable(ComponentName provider) {
        int cocktailId = mNextCocktailId++;
        mCocktailIds.put(provider, new int[]{cocktailId});
        mContext.sendBroadcast(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_ENABLED).setComponent(provider));
        mContext.sendBroadcast(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE).setComponent(provider));
        return cocktailId;
    }

    public CocktailInfo getCocktailInfo(int cocktailId) {
        return mInfos.get(cocktailId);
    }

    public SemAbsCocktailLoadablePanel getPanel(int cocktailId) {
        return mPanels.get(cocktailId);
    }

    /** The view ids of the data-changed notices not yet handled; the host removes those it handles. */
    public List<Integer> getDataChangedViewIds() {
        return mDataChangedViewIds;
    }

    public static class CocktailInfo {
        private final ComponentName mPanel;
        private final Bundle mContentInfo;
        private final RemoteViews mHelpView;

        private CocktailInfo(Builder builder) {
            mPanel = builder.mPanel;
            mContentInfo = builder.mContentInfo;
            mHelpView = builder.mHelpView;
        }

        public RemoteViews getHelpView() {
            return mHelpView;
        }

        public static class Builder {
            private final ComponentName mPanel;
            private Bundle mContentInfo;
            private RemoteViews mHelpView;

            public Builder(ComponentName panel) {
                mPanel = panel;
            }

            public Builder setContentInfo(Bundle contentInfo) {
                mContentInfo = contentInfo;
                return this;
            }

            public Builder setHelpView(RemoteViews helpView) {
                mHelpView = helpView;
                return this;
            }

            public CocktailInfo build() {
                return new CocktailInfo(this);
            }
        }
    }
}
