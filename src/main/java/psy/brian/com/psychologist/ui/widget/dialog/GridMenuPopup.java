/*
 * A drop-down popup that lists menu labels in a three-column grid above a confirm button. The
 * caller passes the labels and a selection list. The popup appends one more label, hands both to
 * GridPopMenuAdapter for display, and forwards item taps (as positions) and confirm taps to an
 * OnMenuListener. The caller changes the selection through setSelected or clearSelected, and both
 * refresh the grid.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.adapter.GridPopMenuAdapter;

public class GridMenuPopup extends PopupWindow {

    /**
     * A copy of the caller's labels with one extra label added last; positions passed to
     * onItemSelected index this list.
     */
    private List<String> menuItems = new ArrayList<>();
    private Context context;
    View contentView;
    GridPopMenuAdapter adapter;
    /**
     * Held by reference, not copied, so clearSelected also empties the caller's list.
     */
    private List<String> selected;
    OnMenuListener menuListener;
    Button confirmButton;

    public GridMenuPopup(Context context, List<String> menuItems, List<String> selected){
        super(context);
        this.menuItems.addAll(menuItems);
        this.selected = selected;
        this.context = context;
        // The fixed extra label sits at position menuItems.size() - 1 of the final list; e.g. four
        // given labels put it at position 4.
        this.menuItems.add("全部");
        initViews();
    }

    public void setMenuListener(OnMenuListener listener){
        this.menuListener = listener;
    }

    public List<String> getSelected(){
        return selected;
    }

    public List<String> getMenuItems(){
        return menuItems;
    }

    public void clearSelected(){
        selected.clear();
        adapter.setSelectedItems(selected);
        adapter.notifyDataSetChanged();
    }

    public void setSelected(List<String> selectedList){
        selected = selectedList;
        adapter.setSelectedItems(selectedList);
        adapter.notifyDataSetChanged();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.grid_pop_menu, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(0));
        // Uses the full display width. The context must be an Activity, since it is cast to one
        // here.
        setWidth(((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.rv_menus);
        confirmButton = (Button)contentView.findViewById(R.id.btn_conifrm);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new GridPopMenuAdapter(R.layout.list_item_menu, menuItems);
        adapter.setSelectedItems(selected);
        // Positions are passed on as the adapter reports them, and no selection state changes
        // here, so the listener decides what a tap does. The listener must be set before the user
        // taps an item or the confirm button.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                menuListener.onItemSelected(position);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onConfirm();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void showPopupWindow(View anchor){
        // Calling this again while the popup is shown closes it, so one control can toggle it.
        if(!isShowing()){
            // The offset is half the width declared in the anchor's layout params, not its
            // measured width. E.g. a declared 200 px moves the popup 100 px right, and it sits 18
            // px below the anchor.
            int xOffset = anchor.getLayoutParams().width / 2;
            showAsDropDown(anchor, xOffset, 18);
        }else{
            dismiss();
        }
    }

    public interface OnMenuListener{
        void onConfirm();
        void onItemSelected(int position);
    }
}
