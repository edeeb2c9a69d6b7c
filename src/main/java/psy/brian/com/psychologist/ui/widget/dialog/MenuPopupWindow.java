/*
 * Shows a full-width dropdown list of the given strings, highlights the entry at selectedIndex,
 * and reports taps through OnMenuItemSelectedListener. The constructor stores the items and the
 * index, then initViews builds the RecyclerView and its adapter once. Changing those fields
 * afterwards has no effect on the list. showPopupWindow toggles the popup open or closed beneath
 * an anchor view.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Arrays;
import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.adapter.PopMenuAdapter;

public class MenuPopupWindow extends PopupWindow {

    private Context context;
    /**
     * Wrapped by Arrays.asList in initViews, so the adapter's list is backed by this same array
     * and has a fixed size.
     */
    private String[] items;
    private int selectedIndex = 0;
    View contentView;
    
    public MenuPopupWindow(Context context, String[] items,int selectedIndex) {
        super(context);
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.context = context;
        initViews();
    }
    
    public interface OnMenuItemSelectedListener {
        void onItemSelected(int index);
    }
    
    OnMenuItemSelectedListener listener;
    
    public void setListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }
    
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_menu, null);
        setContentView(contentView);
        // 设置Popupwindow的宽和高
        
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        ColorDrawable dw = new ColorDrawable(0000000000);
        setBackgroundDrawable(dw);

        // The context must be an Activity for this cast, and the popup takes the full width of the
        // default display.
        setWidth(((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_menus);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<String> data = Arrays.asList(items);
        PopMenuAdapter adapter = new PopMenuAdapter(R.layout.list_item_menu,data);
        adapter.setSelectedPosition(selectedIndex);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the index into items of the tapped row, passed on unchanged.
                listener.onItemSelected(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Works as a toggle, so a second call while the popup is showing closes it. When it opens, the
     * popup is shifted right by half the anchor's width and sits 18 pixels below the anchor.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            showAsDropDown(parent, parent.getWidth() / 2,18);
        } else {
            this.dismiss();
        }
    }
}
