/*
 * Binds saved account entries to list rows. Each row shows the account's display name, an icon
 * chosen by its login type, and a delete icon that appears only while the list holds more than one
 * account. Taps on the delete icon report action code 1 through the inherited recItemClick
 * callback, and taps on the row report action code 0. Both pass the bound position, entry and
 * holder, so the receiver decides what to do.
 */
package app.login.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.util.ResourceUtil;

import java.util.List;

import base.BaseRecyclerAdapter;

/**
 * 账号列表适配器
 */
public class AccountListAdapter extends BaseRecyclerAdapter<LoginResultBean.DataBean, AccountListAdapter.AccountViewHolder> {

    public AccountListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull View itemView) {
        return new AccountViewHolder(itemView);
    }

    @Override
    public String getItemLayout() {
        // Resource name of the row layout; it must contain the ids the ViewHolder looks up by
        // name.
        return "aw_adapter_accoun_item";
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        LoginResultBean.DataBean bean = data.get(position);

        // 设置删除按钮显示
        holder.deleteIcon.setVisibility(data.size() > 1 ? View.VISIBLE : View.GONE);

        // 设置账号名称
        holder.accountName.setText(bean.show_account);

        // 设置登录类型图标
        switch (bean.type) {
            // Switching on a null type throws NullPointerException. Other types show no icon.
            case "LOGIN_FACEBOOK":
                holder.loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_facebook"));
                break;
            case "LOGIN_GOOGLE":
                holder.loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_google"));
                break;
            case "LOGIN_PHONE":
                holder.loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_phone"));
                break;
            case "LOGIN_VISITOR":
                holder.loginTypeIcon.setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_account_visitor"));
                break;
            default:
                // Clearing is needed because holders are recycled: without it an unknown type
                // would show the icon of the account previously bound to this holder.
                holder.loginTypeIcon.setImageDrawable(null);
        }

        // 设置删除按钮点击事件
        holder.deleteIcon.setOnClickListener(v -> onDeleteClick(position, bean, holder, v));

        // 设置账号点击事件
        holder.itemView.setOnClickListener(v -> onAccountClick(position, bean, holder, v));
    }

    /**
     * 删除按钮点击事件
     */
    private void onDeleteClick(int position, LoginResultBean.DataBean bean, AccountViewHolder holder, View view) {
        if (recItemClick != null) {
            recItemClick.onItemClick(position, bean, 1, holder);
        }
    }

    /**
     * 账号点击事件
     */
    private void onAccountClick(int position, LoginResultBean.DataBean bean, AccountViewHolder holder, View view) {
        if (recItemClick != null) {
            recItemClick.onItemClick(position, bean, 0, holder);
        }
    }

    /**
     * ViewHolder类，用于缓存View组件
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {

        public final ImageView loginTypeIcon;
        public final TextView accountName;
        public final ImageView deleteIcon;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are resolved once per holder through ResourceUtil by id name and then reused
            // on every bind.
            loginTypeIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_login_type"));
            accountName = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_account"));
            deleteIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_delete"));
        }
    }

    // 重写addData方法，显式覆盖基类的方法
    @Override
    public void addData(List<LoginResultBean.DataBean> moreData) {
        // Only forwards to BaseRecyclerAdapter.addData; its behaviour is the base class's.
        super.addData(moreData);
    }
}
