/*
 * Presents the account list held by the UserAccounts singleton to a ListView. The count and rows
 * are read from the singleton on every call rather than from a copy. Each row shows an account's
 * display name, and the current account gets a grey background. selectAccount saves the chosen
 * account through UserAccounts and then redraws the rows, so the highlight follows whatever
 * account is now reported as current.
 */
package com.garsarix.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsarix.sdk.R;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.utils.LogUtil;

public class UserAccountAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public UserAccountAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void selectAccount(int pos){
        // When getUser returns null, nothing is saved and the list is not redrawn.
        UserInfo u = UserAccounts.getInstance().getUser(pos);
        if(u != null){
            UserAccounts.getInstance().saveUser(u);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return UserAccounts.getInstance().getUsers().size();
    }

    @Override
    public Object getItem(int i) {
        if (getCount() > 0) {
            return UserAccounts.getInstance().getUser(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id changes whenever accounts are added or removed
        // before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup ivg) {
        ViewHolder holder;
        // Recycled rows carry their ViewHolder in the tag set below, so the name view is looked up
        // only once per row.
        if (view == null) {
            holder = new ViewHolder();
            try {
                view = inflater.inflate(R.layout.layout_user, null);
                holder.nameView = view.findViewById(R.id.user_name);
                view.setTag(holder);
            } catch (Exception ex) {
                LogUtil.logError(ex.getLocalizedMessage());
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        UserInfo item = UserAccounts.getInstance().getUser(i);
        if(item != null){
            try {
                holder.nameView.setText(item.getShowName());
            } catch (Exception ex) {
                LogUtil.logError(ex.getLocalizedMessage());
            }
            // The background is set in both branches because a recycled view keeps the colour of
            // the account it showed last.
            if(item.getUserId().equals(UserAccounts.getInstance().getCurrentUserId())){
                view.setBackgroundColor(0xffefeff4);
            }else{
                view.setBackgroundColor(Color.WHITE);
            }
        }
        return view;
    }

    class ViewHolder {
        TextView nameView;
    }

    public interface OnUserSelectListener{
        void onAccountSelected(int pos);
    }
}
