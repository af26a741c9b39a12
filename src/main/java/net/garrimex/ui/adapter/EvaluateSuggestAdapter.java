/*
 * Shows a list of selectable suggestion rows for an evaluation and reports which ones the user
 * picked. Selection state is kept on the DetailBean objects themselves, so it is shared with
 * whoever holds the same list. Tapping a row hides the soft keyboard if it is up, flips that
 * bean's flag, redraws the list and then calls the registered OnSelectChangedListener. Callers
 * then read the result through isHasSelectedItem or getSelectedItems. With the one-argument
 * constructor the list is null, so setConfigList must be called before the adapter is bound or
 * counted.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

import net.garrimex.data.model.cs.EvaluationEntity;
import net.garrimex.ui.widget.GarriMexBottomSheetListView;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateSuggestAdapter extends BaseAdapter {

    private Context mContext;
    private List<EvaluationEntity.DetailBean> configList;
    private GarriMexBottomSheetListView lvList;
    private OnSelectChangedListener mListener;

    public EvaluateSuggestAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Every bean starts unselected; this writes to the caller's objects, so any selection they
     * already held is lost.
     */
    public EvaluateSuggestAdapter(Context mContext, GarriMexBottomSheetListView lvList, List<EvaluationEntity.DetailBean> configList) {
        this.mContext = mContext;
        this.lvList = lvList;
        this.configList = configList;
        for (EvaluationEntity.DetailBean detailBean : configList) {
            detailBean.setSelected(false);
        }
    }

    /**
     * Treats more than 100dp of the root view hidden below the visible frame as an open keyboard.
     * For example, at density 2.0 with root bottom 1920 and visible bottom 1100, the difference of
     * 820 is above 200, so it returns true.
     */
    private boolean isKeyboardShown() {
        if (lvList != null) {
            View rootView = lvList.getRootView();
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
            int heightDiff = rootView.getBottom() - rect.bottom;
            return heightDiff > 100 * dm.density;
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        // Throws if no list has been set, which happens after the one-argument constructor until
        // setConfigList is called.
        return configList.size();
    }

    @Override
    public EvaluationEntity.DetailBean getItem(int position) {
        return configList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, ResResolver.getLayoutId("garrimex_ada_evaluate_suggest"), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored in its tag, so findViewById runs only once
            // per inflated row.
            holder = (ViewHolder) convertView.getTag();
        }
        final EvaluationEntity.DetailBean configBean = configList.get(position);
        holder.tvName.setLineSpacing(5, 1F);
        holder.tvName.setText(configBean.getMsg());
        holder.vSelected.setVisibility(configBean.isSelected() ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so that it toggles the bean at the row's current
        // position, not the bean the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyboardShown()) {
                    SoftInputUtil.hideSoftInput(mContext, lvList);
                }
                configBean.setSelected(!configBean.isSelected());
                // A full refresh is needed because the check mark of this row is drawn from the
                // bean's flag in getView.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onSelectChanged();
                }
            }
        });
        if (lvList != null) {
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires after the coordinator is told to let go of the touch.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lvList.setCoordinatorDisallow();
                    }
                    return false;
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        private View vSelected;
        private TextView tvName;

        private ViewHolder(View view) {
            vSelected = view.findViewById(ResResolver.getViewId("garrimex_v_selected"));
            tvName = (TextView) view.findViewById(ResResolver.getViewId("garrimex_tv_suggest"));
        }
    }

    public boolean isHasSelectedItem() {
        for (EvaluationEntity.DetailBean detailBean : configList) {
            if (detailBean.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public JSONArray getSelectedItems() {
        JSONArray list = new JSONArray();
        for (EvaluationEntity.DetailBean detailBean : configList) {
            if (detailBean.isSelected()) {
                try {
                    JSONObject item = new JSONObject();
                    // The id is written as a number only when it is all digits, so "42" becomes 42
                    // and "a7" becomes 0. A null id or a digit string too long for int throws, is
                    // caught, and that item is left out.
                    item.put("id", Pattern.matches("[0-9]+", detailBean.getId()) ? Integer.parseInt(detailBean.getId()) : 0);
                    item.put("msg", detailBean.getMsg());
                    list.put(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Selection flags are not reset here and no redraw is triggered, so callers must call
     * notifyDataSetChanged themselves.
     */
    public void setConfigList(List<EvaluationEntity.DetailBean> configList) {
        this.configList = configList;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener mListener) {
        this.mListener = mListener;
    }

    public interface OnSelectChangedListener {
        void onSelectChanged();
    }
}
