/*
 * Backs a list widget with Finger items. getCount and getItem read one internal list, which starts
 * with three blank entries and changes only when setDataList receives non-empty input. getView
 * inflates a row only when no recycled row is offered.
 */
package com.drasalin.hiboy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalin.hiboy.R;
import com.drasalin.hiboy.bean.Finger;

import java.util.ArrayList;
import java.util.List;

public class FingerAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener {
    /**
     * Never null, and getDataList returns this same instance, so edits made outside the adapter
     * change what it reports.
     */
    private List<Finger> listFinger = new ArrayList<>();
    private LayoutInflater mInflater;

    public List<Finger> getDataList() {
        return listFinger;
    }

    /**
     * Copies the input into the existing list. Null or empty input leaves the current items, such
     * as the three placeholders, untouched. Observers are not notified, so callers must call
     * notifyDataSetChanged themselves.
     */
    public void setDataList(List<Finger> listFinger) {
        if(listFinger!=null&&!listFinger.isEmpty()) {
            this.listFinger.clear();
            this.listFinger.addAll(listFinger);
        }
    }

    /**
     * Three blank Finger entries make getCount return 3 before any data arrives.
     */
    public FingerAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        listFinger.add(new Finger());
        listFinger.add(new Finger());
        listFinger.add(new Finger());
    }
    @Override
    public int getCount() {
        return listFinger.size();
    }

    @Override
    public Object getItem(int position) {
        return listFinger.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, a new one is inflated and tagged with a holder; otherwise the
        // holder stored in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_device_finger_adapter, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    public final class ViewHolder {

        public TextView textType;//类型
        public TextView textPassword;//密码
        public TextView textTime;
        public ImageView checkbox;
        public View viewBox;

    }
    @Override
    public void onClick(View v) {


    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
