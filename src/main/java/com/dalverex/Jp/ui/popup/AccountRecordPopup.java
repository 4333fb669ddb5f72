/*
 * Drop-down list of saved accounts shown under a phone field. The constructor inflates the popup
 * and adds one row per account in list order. A tap on a row goes to onClick. A tap on its delete
 * icon first removes the account from the given list and from the screen, then goes to onDelete.
 * showAsDropDown sizes the popup to its anchor before showing.
 */
package com.dalverex.Jp.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalverex.Jp.config.AccountBean;
import com.dalverex.Jp.utils.ResUtil;

import java.util.List;

/**
 * Drop-down list of the saved phones; each row has a delete icon, and a deleted row leaves the list.
 */
public class AccountRecordPopup extends PopupWindow {
    private final Context context;
    /**
     * The caller's own list, not a copy, so deletions here remove entries from it directly.
     */
    private final List<AccountBean> accounts;
    private final LinearLayout listLayout;
    private OnClickItemListener onClickItemListener;

    public interface OnClickItemListener {
        void onClick(AccountBean bean);

        void onDelete(AccountBean bean);
    }

    /**
     * Rows are built once, here; accounts added to the list later don't appear.
     */
    public AccountRecordPopup(Context context, List<AccountBean> accounts) {
        super(context);
        this.context = context;
        this.accounts = accounts;
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_popup_account_record"), null);
        listLayout = view.findViewById(ResUtil.getId(context, "id", "ll_list"));
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here transparent, together with outside-touchable and focusable
        // lets a tap outside or the back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        for (AccountBean bean : accounts) {
            addRow(bean);
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // As wide as the phone row it drops from.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        super.showAsDropDown(anchor);
    }

    private void addRow(AccountBean bean) {
        // Inflating with the parent but attachToRoot false keeps the row's XML layout params;
        // addView below attaches it.
        View row = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_item_account_record"), listLayout, false);
        TextView phoneText = row.findViewById(ResUtil.getId(context, "id", "tv_phone"));
        ImageView deleteIcon = row.findViewById(ResUtil.getId(context, "id", "iv_delete"));
        phoneText.setText(bean.getPhone());
        // The listener field is read at click time, so setOnClickItemListener may be called after
        // construction.
        row.setOnClickListener(v -> {
            if (onClickItemListener != null) {
                onClickItemListener.onClick(bean);
            }
        });
        deleteIcon.setOnClickListener(v -> {
            // The list entry and the row are removed before the listener hears of it, so onDelete
            // sees the list already without that account.
            accounts.remove(bean);
            listLayout.removeView(row);
            if (onClickItemListener != null) {
                onClickItemListener.onDelete(bean);
            }
        });
        listLayout.addView(row);
    }
}
