/*
 * Shows a focusable popup that lists accounts through a UserAccountAdapter, and rows appear only
 * after setAdapter is called. Tapping a row stores its position and asks the adapter to make that
 * account current, then dismisses the popup. Dismissal then reports the stored position to the
 * select listener.
 */
package com.garsarix.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsarix.sdk.R;

public class AccountListPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private final Context context;
    private ListView listView;
    private UserAccountAdapter.OnUserSelectListener selectListener;
    /**
     * Starts at 0 and keeps the last tap. A dismissal without a tap, such as a touch outside the
     * focusable popup, still reports 0 or the earlier position.
     */
    private int selectedPosition;
    private UserAccountAdapter adapter;

    public AccountListPopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_user_list, null);
        setContentView(customView);
        setFocusable(true);
        listView = customView.findViewById(R.id.account_list_view);
        listView.setOnItemClickListener(this);
    }

    private void notifySelected(int position) {
        this.selectedPosition = position;
        if(adapter != null){
            adapter.selectAccount(position);
        }
    }

    public void setOnSelectListener(UserAccountAdapter.OnUserSelectListener listener) {
        this.selectListener = listener;
    }

    public void setAdapter(UserAccountAdapter adt){
        this.adapter = adt;
        listView.setAdapter(adt);
    }

    @Override
    public void dismiss() {
        // Every dismissal reaches the listener, whatever caused it.
        super.dismiss();
        if (selectListener != null) {
            selectListener.onAccountSelected(selectedPosition);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position must be stored before dismissing, because dismiss reads selectedPosition to
        // notify the listener.
        notifySelected(i);
        AccountListPopup.this.dismiss();
    }
}
