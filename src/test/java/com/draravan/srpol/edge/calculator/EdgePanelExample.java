package com.draravan.srpol.edge.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager.CocktailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start. It does the Edge panel host's part under Robolectric: enables the panel through the
 * host stand-in, taps the keys named in the "keys" property one by one (keypad labels, C, DEL,
 * result, and the help view's rowN, copyN and clear), shows the help view as a host does, prints
 * what the user sees after each tap and writes target/edge-panel.png.
 * <pre>mvn -q test -Dtest=EdgePanelExample -Dkeys="1 2 + 3 4 = row1 copy1 clear"</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EdgePanelExample {

    static final int WIDTH = 300;
    static final int HEIGHT = 480;

    Context context;
    SlookCocktailManager host;
    int cocktailId;
    PanelView panel;
    RemoteViewsService.RemoteViewsFactory factory;
    View helpView;
    ListView list;
    private CocktailInfo mShownInfo;
    private BaseAdapter mAdapter;

    @Test
    public void run() throws Exception {
        start();
        for (String key : System.getProperty("keys", "1 2 + 3 4 =").trim().split("\\s+")) {
            int toasts = ShadowToast.shownToastCount();
            String clip = clipboard();
            tap(key);
            System.out.println("> " + key);
            System.out.println("  expression: " + text(panel.getView(), R.id.expression));
            System.out.println("  result:     " + text(panel.getView(), R.id.result));
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast:      " + ShadowToast.getTextOfLatestToast());
            }
            if (!String.valueOf(clip).equals(String.valueOf(clipboard()))) {
                System.out.println("  clipboard:  " + clipboard());
            }
            for (String row : historyRows()) {
                System.out.println("  history:    " + row);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(2 * WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        panel.getView().draw(canvas);
        canvas.translate(WIDTH, 0);
        helpView.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/edge-panel.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("panel and help view: target/edge-panel.png");
    }

    /** Enables the panel as the host does, lays it out at a panel's size and binds the history list. */
    public void start() {
        context = RuntimeEnvironment.getApplication();
        host = SlookCocktailManager.getInstance(context);
        cocktailId = host.enable(new ComponentName(context, CocktailProvider.class));
        shadowOf(Looper.getMainLooper()).idle();
        panel = (PanelView) host.getPanel(cocktailId);
        factory = Robolectric.setupService(HistoryRemoteViewService.class)
                .onGetViewFactory(new Intent(context, HistoryRemoteViewService.class));
        factory.onCreate();
        factory.onDataSetChanged();
        idle();
    }

    /** Taps one key, then lets broadcasts and the provider's delayed refresh run. */
    public void tap(String key) {
        if (key.matches("row\\d+")) {
            int pos = Integer.parseInt(key.substring(3)) - 1;
            list.performItemClick(row(pos), pos, factory.getItemId(pos));
        } else if (key.matches("copy\\d+")) {
            row(Integer.parseInt(key.substring(4)) - 1).findViewById(R.id.img_btn_copy).performClick();
        } else if (key.equals("clear")) {
            helpView.findViewById(R.id.help_view_clear_button).performClick();
        } else if (key.equals("C")) {
            panel.getView().findViewById(R.id.btn_key_clear).performClick();
        } else if (key.equals("DEL")) {
            panel.getView().findViewById(R.id.btn_key_delete).performClick();
        } else if (key.equals("result")) {
            panel.getView().findViewById(R.id.result).performClick();
        } else {
            String label = key.replace('-', '\u2212').replace('*', '\u00d7').replace('/', '\u00f7');
            View button = button(panel.getView(), label);
            if (button == null) {
                throw new IllegalArgumentException("no key " + key);
            }
            button.performClick();
        }
        idle();
    }

    public void taps(String keys) {
        for (String key : keys.trim().split("\\s+")) {
            tap(key);
        }
    }

    /** The shown rows of the history list, as "expression =result". */
    public List<String> historyRows() {
        List<String> rows = new ArrayList<>();
        if (helpView.findViewById(R.id.help_view_lists_container).getVisibility() == View.VISIBLE) {
            for (int pos = 0; pos < list.getChildCount(); pos++) {
                View row = list.getChildAt(pos);
                if (row.findViewById(R.id.help_view_list_item_container).getVisibility() == View.VISIBLE) {
                    rows.add(text(row, R.id.help_view_list_item_equation) + " "
                            + text(row, R.id.help_view_list_item_result));
                }
            }
        }
        return rows;
    }

    public String clipboard() {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip();
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    /** A view's text, with the line breaks of wrapping shown as '|'. */
    static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText()).replace('\n', '|');
    }

    View row(int pos) {
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /**
     * Shows the latest help view, turns each data-changed notice into a list refresh and lays both
     * views out again.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CocktailInfo info = host.getCocktailInfo(cocktailId);
        if (info != mShownInfo) {
            mShownInfo = info;
            helpView = info.getHelpView().apply(context, new FrameLayout(context));
            list = helpView.findViewById(R.id.remote_list);
            mAdapter = new RowAdapter();
            list.setAdapter(mAdapter);
        }
        List<Integer> notices = host.getDataChangedViewIds();
        while (!notices.isEmpty()) {
            if (notices.remove(0) == R.id.remote_list) {
                factory.onDataSetChanged();
                mAdapter.notifyDataSetChanged();
            }
        }
        layout(panel.getView());
        layout(helpView);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT);
    }

    private static View button(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Serves the factory's rows, each in a frame of its own as a host's collection does. */
    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return factory.getCount();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return factory.getItemId(pos);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            RemoteViews row = factory.getViewAt(pos);
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(row.apply(context, frame));
            return frame;
        }
    }
}
