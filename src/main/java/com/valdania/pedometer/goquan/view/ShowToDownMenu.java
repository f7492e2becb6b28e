/*
 * Shows a dropdown popup under a view with a grid of category names, and hides it again if it is
 * already open. Call setData before showing. Each time the menu opens, initPopupWindow builds a
 * new popup from the current list and may dim the activity window. Closing the popup restores the
 * window's alpha and calls onCancel. Tapping a cell closes the popup and then reports the cell's
 * position.
 */
package com.valdania.pedometer.goquan.view;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.bean.Category;
import com.valdania.pedometer.goquan.utils.PixelUtil;

import java.util.List;

public class ShowToDownMenu {

    private Activity activity;
    private List<Category> categories;

    /**
     * Recomputed on every show: full screen width and half its height, so a 1080x1920 display
     * gives a 1080x960 popup.
     */
    int width, height = 0;
    private PopupWindow popupWindow;
    private PopWindowListener listener;

    /**
     * Drop-down offsets; they stay from the last showDown(view, x, y) call and also apply to later
     * showDown(view) calls.
     */
    private int x = 0, y = 0;

    private Adapter adapter;

    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Setting the field to null is what lets the next showDown build a new popup instead
            // of closing this one. Alpha is reset to 1 even when dimming was off.
            if (popupWindow != null) {
                popupWindow = null;
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // dismiss runs onDismiss first, so the listener gets onCancel before onItemClick for
            // the same tap.
            closePopupWindow();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

    };

    public ShowToDownMenu(Activity activity) {
        super();
        this.activity = activity;
        adapter = new Adapter();
    }

    public ShowToDownMenu setData(List<Category> categories) {
        this.categories = categories;
        // The list must be non-null here because its size is read right away.
        Log.e("ShowToDownMenu", "setdata count: " + this.categories.size());
        return this;
    }

    protected void initPopupWindow() {
        View viewItem = LayoutInflater.from(activity).inflate(R.layout.actionsheet_layout_item, null);
        viewItem.measure(0, 0);
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = activity.getResources().getDisplayMetrics().heightPixels / 2;
        View layout = LayoutInflater.from(activity).inflate(R.layout.show_down_layout, null);
        // The final argument makes the popup focusable.
        popupWindow = new PopupWindow(layout, width, height, true);
        GridView gridview = layout.findViewById(R.id.gridview);
        // The adapter takes the list as it stands when the menu opens, so a later setData shows up
        // only the next time the menu opens.
        adapter.setNotifyData(categories);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(listClick);
        if (windowBg) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.7f;
            activity.getWindow().setAttributes(params);
        }

        // Touches that reach the root layout itself dismiss the popup, and returning true consumes
        // them.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        popupWindow.setOnDismissListener(onDismissListener);
    }

    private void closePopupWindow() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    private boolean windowBg = true;

    // Closes the menu if it is showing, otherwise shows it below the given view
    public void showDown(View view) {
        // A non-null field means the popup is still open, because onDismiss clears it.
        if (popupWindow != null) {
            closePopupWindow();
        } else {
            initPopupWindow();
            popupWindow.showAsDropDown(view, x, y);
        }
    }

    public interface PopWindowListener {
        void onCancel();

        void onItemClick(int position);
    }

    public ShowToDownMenu setListener(PopWindowListener listener) {
        this.listener = listener;

        return this;
    }

    public ShowToDownMenu setPopBg(boolean popBg) {
        this.windowBg = popBg;
        return this;
    }

    class Adapter extends BaseAdapter {

        private List<Category> array;

        public Adapter() {
            super();
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of an exception.
            return array == null ? 0 : array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.actionsheet_layout_item, null);
                holderView = new HolderView();
                holderView.itemView = convertView.findViewById(R.id.item_view);
                holderView.line = convertView.findViewById(R.id.line);
                // Map menus use a fixed item height of 40dp, set once when the view is inflated.
                if (isFromMap) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(activity, 40));
                    holderView.itemView.setLayoutParams(params);
                }
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            holderView.itemView.setText(array.get(position).getName());

            // Positions 2, 5, 8 and so on hide their divider. Recycled views may carry either
            // state, so both branches must set the visibility.
            if (position % 3 == 2) { // 需要根据列数*2 -1 进行判断才能 写一般灵活性
                holderView.line.setVisibility(View.GONE);
            } else {
                holderView.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class HolderView {
            public TextView itemView;
            public View line;
        }

        public void setNotifyData(List<Category> categories) {
            this.array = categories;
        }
    }

    /**
     * The offsets are stored before delegating, so they apply when the popup is built in this
     * call.
     */
    public void showDown(View view, int x, int y) {
        this.x = x;
        this.y = y;
        showDown(view);
    }

    private boolean isFromMap;

    /**
     * Same as the one-argument constructor, but it also picks the fixed 40dp item height used for
     * map menus.
     */
    public ShowToDownMenu(Activity activity, boolean isFromMap) {
        super();
        this.activity = activity;
        adapter = new Adapter();
        this.isFromMap = isFromMap;
    }
}
