/*
 * Binds each LuckyBoxIconBean of a box to one grid cell: its icon goes to ImageLoader for the
 * cell's image view and its name to the text. The list is held as given and read on each bind and
 * count.
 */
package com.callevex.sing.home.sing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.sing.R;
import com.callevex.sing.home.sing.entity.LottieEntry;

import java.util.List;

import app.guard.ImageLoader;

/**
 * Grid cells of the box content dialog: each prize's icon and name.
 */
public class LottieDialogAdapter extends RecyclerView.Adapter<LottieDialogAdapter.Holder> {

    private final Context context;
    private final List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> list;

    public LottieDialogAdapter(Context context, List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_lottie_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean prize = list.get(position);
        // The load runs on every bind, including for recycled cells.
        ImageLoader.load(holder.imgIcon, prize.getIcon());
        holder.tvName.setText(prize.getName());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the icon and name views once per inflated cell.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView imgIcon;
        final TextView tvName;

        Holder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.img_icon);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
