/*
 * Backs the bot's order picker: holds a JSONArray of orders, renders each as text and tracks one
 * checked position. update resets the check; a row tap sets it, redraws all rows and notifies the
 * listener, after which getCheckedBill returns that row's text.
 */
package net.garrimex.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Iterator;

import net.garrimex.ui.widget.GarriMexBottomSheetListView;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The orders offered by the bot, one of which can be checked. An order that is a JSON object is
 * shown as its "key: value" lines; the checked order's text is what gets sent.
 */
public class BillingListAdapter extends BaseAdapter {

    public interface OnOrderCheckedListener {
        void onOrderChecked();
    }

    private final Context mContext;
    /**
     * The list that row presses ask to keep the gesture. When it is null, touches do nothing
     * extra.
     */
    private final GarriMexBottomSheetListView lvList;
    private JSONArray mBills = new JSONArray();
    /**
     * -1 means no order is checked. update resets it, so the index never points into a replaced
     * array.
     */
    private int mCheckedPosition = -1;
    private OnOrderCheckedListener mListener;

    public BillingListAdapter(Context context, GarriMexBottomSheetListView lvList) {
        mContext = context;
        this.lvList = lvList;
    }

    /**
     * Replaces the orders and clears the check.
     */
    public void update(JSONArray bills) {
        // A null array becomes an empty one, so getCount and opt never see null.
        mBills = bills == null ? new JSONArray() : bills;
        mCheckedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * The text of the checked order, or null when none is checked.
     */
    public String getCheckedBill() {
        return mCheckedPosition < 0 ? null : getItem(mCheckedPosition);
    }

    public void setOnOrderCheckedListener(OnOrderCheckedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mBills.length();
    }

    @Override
    public String getItem(int position) {
        // opt returns null past the end of the array, and String.valueOf then gives the text
        // "null".
        Object bill = mBills.opt(position);
        if (bill instanceof JSONObject) {
            JSONObject json = (JSONObject) bill;
            StringBuilder text = new StringBuilder();
            // Lines follow the order of json.keys(). For example, {"id":"A1","amount":5} iterated
            // in that order gives "id: A1" and "amount: 5" on the next line.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(key).append(": ").append(json.opt(key));
            }
            return text.toString();
        }
        // Strings and numbers are shown as their plain text.
        return String.valueOf(bill);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every bind below resets the text, the check mark and both
        // listeners; nothing from the previous order remains.
        if (convertView == null) {
            convertView = View.inflate(mContext, ResResolver.getLayoutId("garrimex_ada_bill_list"), null);
        }
        ((TextView) convertView.findViewById(ResResolver.getViewId("garrimex_tv_bill"))).setText(getItem(position));
        convertView.findViewById(ResResolver.getViewId("garrimex_iv_checked"))
                .setVisibility(position == mCheckedPosition ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time. notifyDataSetChanged re-binds every row,
                // which moves the mark to this one.
                mCheckedPosition = position;
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onOrderChecked();
                }
            }
        });
        // As in the suggestion list, a press keeps the gesture for the list rather than the sheet.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && lvList != null) {
                    lvList.setCoordinatorDisallow();
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
        return convertView;
    }
}
