/*
 * Binds login type strings to buttons laid out in a row. Each known type gets a localized label
 * and a 43 dp icon drawn above the text, and a tap reports the type through recItemClick with
 * action code 0. After binding, a posted task sets the button width to the parent's inner width
 * divided by the item count. That width is computed once and cached in itemWidth for every later
 * bind.
 */
package app.login.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.sdk.util.DensityUtil;
import com.zalnovio.sdk.util.ResourceUtil;

import java.util.List;

import base.BaseRecyclerAdapter;

/**
 * 横向排列的登录类型列表适配器
 */
public class LoginTypeHorizontalAdapter extends BaseRecyclerAdapter<String, LoginTypeHorizontalAdapter.HorizontalViewHolder> {

    public LoginTypeHorizontalAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public HorizontalViewHolder onCreateViewHolder(@NonNull View itemView) {
        return new HorizontalViewHolder(itemView);
    }

    @Override
    public String getItemLayout() {
        return "aw_adapter_login_type_item_horizontal";
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalViewHolder holder, int position) {
        String loginType = data.get(position);
        
        // 设置图标和文本
        Drawable iconDrawable = null;
        // A null type throws NullPointerException here.
        switch (loginType) {
            case "LOGIN_FACEBOOK":
                holder.loginButton.setText(ResourceUtil.getString("aw_facebook"));
                iconDrawable = ContextCompat.getDrawable(context, 
                        ResourceUtil.getDrawableId(context, "aw_icon_login_facebook"));
                break;
            case "LOGIN_GOOGLE":
                holder.loginButton.setText(ResourceUtil.getString("aw_google"));
                iconDrawable = ContextCompat.getDrawable(context, 
                        ResourceUtil.getDrawableId(context, "aw_icon_login_google"));
                break;
            case "LOGIN_PHONE":
                holder.loginButton.setText(ResourceUtil.getString("aw_phone"));
                iconDrawable = ContextCompat.getDrawable(context, 
                        ResourceUtil.getDrawableId(context, "aw_icon_login_phone"));
                break;
            case "LOGIN_VISITOR":
                holder.loginButton.setText(ResourceUtil.getString("aw_fast_game"));
                iconDrawable = ContextCompat.getDrawable(context, 
                        ResourceUtil.getDrawableId(context, "aw_icon_login_visitor"));
                break;
        }
        
        if (iconDrawable != null) {
            // dip2px turns 43 dp into pixels; explicit bounds are required because
            // setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds, draws the
            // drawable at its current bounds.
            int iconSize = DensityUtil.dip2px(context, 43.0F);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
            holder.loginButton.setCompoundDrawables(null, iconDrawable, null, null);
        }

        // 设置点击事件
        holder.loginButton.setOnClickListener(v -> handleItemClick(position, loginType, holder, v));

        // 设置宽度
        holder.loginButton.post(() -> adjustItemWidth(holder));
    }

    /**
     * 处理项点击事件
     */
    private void handleItemClick(int position, String loginType, HorizontalViewHolder holder, View button) {
        // 使用基类的recItemClick变量
        if (recItemClick != null) {
            recItemClick.onItemClick(position, loginType, 0, holder);
        }
    }

    /**
     * Button width in pixels shared by all holders; 0 means not yet computed, so the first posted
     * task to run fixes the width for the whole list.
     */
    public int itemWidth = 0;

    /**
     * 将父容器可用宽度按条目数平分，作为按钮宽度
     */
    private void adjustItemWidth(HorizontalViewHolder holder) {
        if (itemWidth == 0) {
            // 条目数
            int itemCount = data.size();
            // 获取父容器的实际宽度减去padding
            ViewGroup parent = (ViewGroup) holder.loginButton.getParent();
            int parentWidth = parent.getWidth() - parent.getPaddingStart() - parent.getPaddingEnd();
            // 每个按钮的宽度为父容器可用宽度除以条目数
            itemWidth = parentWidth / itemCount;
        }
        holder.loginButton.setWidth(itemWidth);
    }

    public static class HorizontalViewHolder extends RecyclerView.ViewHolder {
        public final Button loginButton;

        public HorizontalViewHolder(@NonNull View itemView) {
            super(itemView);
            // The button is looked up once per holder by id name via ResourceUtil.
            loginButton = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "bt_login_type"));
        }
    }

    // 重写addData方法，显式覆盖基类的方法
    @Override
    public void addData(List<String> moreData) {
        // Only forwards to BaseRecyclerAdapter.addData.
        super.addData(moreData);
    }
}
