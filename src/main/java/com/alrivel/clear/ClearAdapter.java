/*
 * Shows scan results in a RecyclerView, one row per map holding a name and a byte size, with the
 * size rendered in K or M. Ticking a row's checkbox adds its name to Consts.checkClearType and
 * unticking removes it, so that shared list follows the user's selection. The adapter keeps the
 * caller's list reference, and changedItem swaps in a new one.
 */
package com.alrivel.clear;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

public class ClearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> list;

    public ClearAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;
        this.mContext = context;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Swaps the whole backing list but refreshes only one row. Other rows keep their old content
     * until they are rebound.
     */
    public void changedItem(int position, List<Map<String, Object>> list) {
        this.list = list;
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every position uses the same row layout, so the view type argument is ignored.
        return new ItemViewHolder(mInflater.inflate(R.layout.clean_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;

            // Each map must contain both "name" and "size"; a missing key throws
            // NullPointerException from toString.
            final String name = list.get(i).get("name").toString();
            vh.name.setText(name);

            long size = Long.parseLong(list.get(i).get("size").toString());
            if (size <= 0) {
                vh.size.setText("0");
            } else if (size < 1000 * 1000) {
                vh.size.setText(String.format("%.2f", (float) size / 1024) + "K");
            } else {
                vh.size.setText(String.format("%.2f", (float) size / 1024 / 1024) + "M");
            }
            // Holders are recycled, so the listener is replaced on every bind. A checked row's name
            // is added and an unchecked row's name removed.
            vh.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The name captured at this bind is what gets stored, so the list holds
                        // the "name" values of the checked rows.
                        Consts.checkClearType.add(name);
                    } else {
                        Consts.checkClearType.remove(name);
                    }
                }
            });

        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView size;
        CheckBox check;

        public ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            check = itemView.findViewById(R.id.check);

        }
    }
}
