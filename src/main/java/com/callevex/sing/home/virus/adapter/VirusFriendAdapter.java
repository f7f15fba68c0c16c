/*
 * Turns each friend in the current list into an item_virus_friend row, using type to pick the
 * level label for every row. setData swaps the list and type together and redraws, so the invite
 * dialog's two tabs share one adapter.
 */
package com.callevex.sing.home.virus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.sing.R;
import com.callevex.sing.home.virus.entry.VirusAllEntry;

import java.util.List;

import app.guard.ImageLoader;

/**
 * Friend rows of the invite dialog: head, name, level (type 1 friend, 2 friend's friend) with the
 * join date, and the energy the friend gave.
 */
public class VirusFriendAdapter extends RecyclerView.Adapter<VirusFriendAdapter.Holder> {

    private final Context context;
    /**
     * Not final, because setData replaces it; a null list shows no rows, since getItemCount
     * returns 0 for it.
     */
    private List<VirusAllEntry.DataBean.FriendsBean> list;
    /**
     * The value 1 labels rows as direct friends, and any other value labels them as friends of
     * friends.
     */
    private int type;

    public VirusFriendAdapter(Context context, List<VirusAllEntry.DataBean.FriendsBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    /** Shows another list (the other tab) and redraws. */
    public void setData(List<VirusAllEntry.DataBean.FriendsBean> list, int type) {
        this.list = list;
        this.type = type;
        // Redraws every row, because the new list may differ from the old one in both length and
        // content.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_virus_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VirusAllEntry.DataBean.FriendsBean friend = list.get(position);
        ImageLoader.load(holder.imgHead, friend.getHead_img());
        holder.tvName.setText(friend.getNick_name());
        // A null join date becomes an empty string, so the row never shows "null"; with type 2 and
        // a null date, the row shows only the level word and a space.
        holder.tvDesc.setText((type == 1 ? "徒弟 " : "徒孙 ") + (friend.getCreate_time() == null ? "" : friend.getCreate_time()));
        // Energy gets a leading plus, so an energy of 30 shows as "+30" followed by the unit word.
        holder.tvEnergy.setText("+" + friend.getEnergy() + "能量");
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView imgHead;
        final TextView tvName;
        final TextView tvDesc;
        final TextView tvEnergy;

        Holder(View itemView) {
            super(itemView);
            // Each view is looked up once per holder, so binding a recycled row doesn't search its
            // layout again.
            imgHead = itemView.findViewById(R.id.img_head);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvEnergy = itemView.findViewById(R.id.tv_energy);
        }
    }
}
