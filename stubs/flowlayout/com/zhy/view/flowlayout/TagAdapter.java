/* Stand-in for the unserved FlowLayout library (com.zhy.view.flowlayout): written from this app's calls only; supplies one tag view per item to a TagFlowLayout. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    private Runnable onDataChanged;

    /** Keeps the list itself, so later changes show after notifyDataChanged(). */
    public TagAdapter(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public TagAdapter(T[] datas) {
        this(new ArrayList<>(Arrays.asList(datas)));
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** Makes the TagFlowLayout showing this adapter rebuild its tag views. */
    public void notifyDataChanged() {
        if (onDataChanged != null) {
            onDataChanged.run();
        }
    }

    void setOnDataChanged(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }
}
