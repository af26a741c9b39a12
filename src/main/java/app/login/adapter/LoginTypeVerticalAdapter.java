/*
 * Binds login type strings to rows of a vertical list. Each known type gets a localized name and
 * an icon in an image view, and rows after the first are spaced 10 dp apart. A tap anywhere on the
 * row reports the type through the inherited recItemClick with action code 0.
 */
package app.login.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.sdk.util.DensityUtil;
import com.zalnovio.sdk.util.ResourceUtil;

import java.util.List;

import base.BaseRecyclerAdapter;

/**
 * 垂直排列的登录类型列表适配器
 */
public class LoginTypeVerticalAdapter extends BaseRecyclerAdapter<String, LoginTypeVerticalAdapter.VerticalViewHolder> {

    public LoginTypeVerticalAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public VerticalViewHolder onCreateViewHolder(@NonNull View itemView) {
        return new VerticalViewHolder(itemView);
    }

    @Override
    public String getItemLayout() {
        return "aw_adapter_login_type_item_vertical";
    }

    @Override
    public void onBindViewHolder(@NonNull VerticalViewHolder holder, int position) {
        // 处理第一项的上边距
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemLayout.getLayoutParams();
        // Both branches assign the margin because holders are recycled: a holder first bound at
        // position 3 with 10 dp and reused at position 0 must be reset to 0.
        if (position == 0) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = DensityUtil.dip2px(context, 10.0F);
        }

        String loginType = data.get(position);
        // 设置图标和文本
        Drawable iconDrawable = null;
        switch (loginType) {
            case "LOGIN_FACEBOOK":
                holder.nameText.setText(ResourceUtil.getString("aw_facebook"));
                iconDrawable = ContextCompat.getDrawable(context, 
                        ResourceUtil.getDrawableId(context, "aw_icon_login_facebook"));
                break;
            case "LOGIN_GOOGLE":
                holder.nameText.setText(ResourceUtil.getString("aw_google"));
                iconDrawable = ContextCompat.getDrawable(context, 
                        ResourceUtil.getDrawableId(context, "aw_icon_login_google"));
                break;
            case "LOGIN_PHONE":
                holder.nameText.setText(ResourceUtil.getString("aw_phone"));
                iconDrawable = ContextCompat.getDrawable(context, 
                        ResourceUtil.getDrawableId(context, "aw_icon_login_phone_vertical"));
                break;
            case "LOGIN_VISITOR":
                holder.nameText.setText(ResourceUtil.getString("aw_fast_game"));
                iconDrawable = ContextCompat.getDrawable(context,
                        ResourceUtil.getDrawableId(context, "aw_icon_login_visitor_vertical"));
                break;
        }
        
        // An image is set only for the four recognized types.
        if (iconDrawable != null) {
            holder.iconView.setImageDrawable(iconDrawable);
        }

        // 设置点击事件
        holder.itemLayout.setOnClickListener(v -> handleItemClick(position, loginType, holder, v));
    }

    /**
     * 处理项点击事件
     */
    private void handleItemClick(int position, String loginType, VerticalViewHolder holder, View view) {
        // 使用基类的recItemClick变量
        if (recItemClick != null) {
            // Action code 0 is the only one this adapter sends; the payload is the type string.
            recItemClick.onItemClick(position, loginType, 0, holder);
        }
    }

    public static class VerticalViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout itemLayout;
        public final ImageView iconView;
        public final TextView nameText;

        public VerticalViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are resolved once per holder by id name through ResourceUtil and reused on
            // every bind.
            itemLayout = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "rl_item"));
            iconView = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "iv_icon"));
            nameText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "tv_login_type_name"));
        }
    }

    // 重写addData方法，显式覆盖基类的方法
    @Override
    public void addData(List<String> moreData) {
        // Only forwards to BaseRecyclerAdapter.addData.
        super.addData(moreData);
    }
}
