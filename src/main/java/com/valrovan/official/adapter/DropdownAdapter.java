/*
 * Adapter for the saved-account dropdown: one row per UserBean, plus a trailing row for using
 * another account. Row clicks go to the SelectListener. A user row calls select. Its delete button
 * removes that user from the shared list and calls removeAccount. The trailing row calls
 * addAccount. dismiss lets the host report, through finish, that the list closed without a choice.
 */
package com.valrovan.official.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * 已保存账号的下拉列表: 每行一个账号和删除键, 末行"使用其他账号"
 */
public class DropdownAdapter extends BaseAdapter {

    public interface SelectListener {
        void select(UserBean userBean);

        void removeAccount(UserBean userBean);

        void addAccount();

        void finish();
    }

    /**
     * Holds the caller's own list, not a copy, so deletes made from a row shorten the caller's
     * list as well.
     */
    private final List<UserBean> mUsers;
    private final Context mContext;
    private final SelectListener mListener;

    public DropdownAdapter(List<UserBean> users, Context context, SelectListener listener) {
        mUsers = users;
        mContext = context;
        mListener = listener;
    }

    /**
     * 下拉收起且没有选择时调用
     */
    public void dismiss() {
        mListener.finish();
    }

    @Override
    public int getCount() {
        // One extra row for "other account". With 3 saved users the count is 4, and position 3 is
        // that row.
        return mUsers.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the last user return null, which getView uses to recognize the trailing
        // row.
        return position < mUsers.size() ? mUsers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String pkg = mContext.getPackageName();
        // Rows are recycled through convertView, so every call sets the delete button's visibility
        // and the row click listener again rather than relying on the previous use of the row.
        View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("ln_dropdown_item", "layout", pkg), parent, false);
        TextView accountTxt = row.findViewById(mContext.getResources().getIdentifier("ln_dropdown_account", "id", pkg));
        View deleteBtn = row.findViewById(mContext.getResources().getIdentifier("ln_dropdown_delete", "id", pkg));
        final UserBean user = (UserBean) getItem(position);
        if (user == null) {
            // setText with an int treats it as a string resource id, so this shows the localized
            // "other account" text found by getIdentifier.
            accountTxt.setText(mContext.getResources().getIdentifier("ln_other_account", "string", pkg));
            deleteBtn.setVisibility(View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.addAccount();
                }
            });
        } else {
            accountTxt.setText(user.getAccount());
            deleteBtn.setVisibility(View.VISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.select(user);
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is changed and the view refreshed before the listener hears about
                    // it, so the row is already gone whatever the listener does next.
                    mUsers.remove(user);
                    notifyDataSetChanged();
                    mListener.removeAccount(user);
                }
            });
        }
        return row;
    }
}
