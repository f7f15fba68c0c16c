/*
 * Shows the same kind of withdraw steps as the other grid in item_virus_red cells. Each cell holds
 * only the amounts with their units, and the list is fixed when the adapter is built.
 */
package com.callevex.sing.home.virus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.sing.R;
import com.callevex.sing.home.virus.entry.VirusHomeEntry;

import java.util.List;

/**
 * Cells of the energy rule grid: the cash a step pays over the energy it needs.
 */
public class VirusRedAdapter extends RecyclerView.Adapter<VirusRedAdapter.Holder> {

    private final Context context;
    private final List<VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean> list;

    public VirusRedAdapter(Context context, List<VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the grid itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_virus_red, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean step = list.get(position);
        // Money is a String shown as sent, so "0.3" becomes "0.3元", and energy 50 becomes "50能量".
        holder.tvMoney.setText(step.getMoney() + "元");
        holder.tvEnergy.setText(step.getEnergy() + "能量");
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid instead of a NullPointerException.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvMoney;
        final TextView tvEnergy;

        Holder(View itemView) {
            super(itemView);
            tvMoney = itemView.findViewById(R.id.tv_money);
            tvEnergy = itemView.findViewById(R.id.tv_energy);
        }
    }
}
