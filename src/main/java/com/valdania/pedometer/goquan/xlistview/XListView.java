/*
 * Tracks a vertical drag in onTouchEvent to grow a header row while the list is at its top, and on
 * release either starts a refresh or collapses the header. Refresh and load-more each set a busy
 * flag and call the listener, which must later call stopRefresh, stopLoadMore or setFooterEnd to
 * clear it; until then the same action cannot start again. The listener must be set before the
 * user can pull or tap, since both call it directly.
 */
package com.valdania.pedometer.goquan.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a pull-to-refresh header and a load-more footer. Both are unselectable, so the rows
 * start at position 1 and a tap on either reaches no row.
 */
public class XListView extends ListView {

    private final TextView header;
    private final TextView footer;
    /**
     * 60dp in pixels: the pull height past which release refreshes, and the height the header
     * holds while refreshing.
     */
    private final int headerHeight;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private float lastY = -1;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On a screen of density 2 this is 120 pixels, and the footer's padding is 30 above and
        // below.
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The list measures a row of height 0 as wrap-content: the box keeps the header's 0 exact.
        LinearLayout headerBox = new LinearLayout(context);
        headerBox.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerBox, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only while loading is enabled and no load is running.
                if (pullLoadEnable && !loading) {
                    loading = true;
                    footer.setText("正在加载...");
                    listener.onLoadMore();
                }
            }
        });
        addFooterView(footer, null, false);
        // The footer starts hidden until a caller enables loading.
        setPullLoadEnable(false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** While enabled, the footer shows and a tap on it loads more. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
        footer.setText("查看更多");
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        header.setText("上次更新：" + time);
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    /** The footer says there is nothing more to load. */
    public void setFooterEnd() {
        // Stops taps from loading but keeps the footer shown with the end text;
        // setPullLoadEnable(true) turns loading on again.
        loading = false;
        pullLoadEnable = false;
        footer.setVisibility(VISIBLE);
        footer.setText("没有更多了");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Acts only at the top of the list and not during a refresh; once the header has
                // height it follows the finger both ways, so dragging back up shrinks it.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (deltaY > 0 || header.getLayoutParams().height > 0)) {
                    // Half the finger's travel goes to the header: a 100-pixel drag down adds 50
                    // pixels.
                    setHeaderHeight(header.getLayoutParams().height + (int) (deltaY / 2));
                    // Past headerHeight the text says release will refresh; below it, pull.
                    header.setText((header.getLayoutParams().height > headerHeight ? "松开刷新" : "下拉刷新")
                            + "\n上次更新：" + refreshTime);
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                lastY = -1;
                // Released taller than headerHeight: the header snaps to headerHeight and one
                // refresh starts; anything shorter collapses to 0, while a running refresh keeps
                // its header.
                if (!refreshing && header.getLayoutParams().height > headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    header.setText("正在刷新...");
                    listener.onRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        // Down, release and unconsumed moves still reach ListView for scrolling and taps.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        // Height never goes below 0, so dragging a small header up just closes it.
        header.getLayoutParams().height = Math.max(height, 0);
        header.requestLayout();
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
