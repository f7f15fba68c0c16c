/*
 * Turns each withdraw step of a fixed list into an item_virus_red2 cell. The step's energy and
 * cash go between fixed prefixes and suffixes. The list is set only in the constructor and never
 * swapped.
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
 * Cells of the withdraw rule grid: the energy a step needs, then the cash it can withdraw.
 */
public class VirusRed2Adapter extends RecyclerView.Adapter<VirusRed2Adapter.Holder> {

    private final Context context;
    /**
     * A null list yields zero cells instead of an exception.
     */
    private final List<VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean> list;

    public VirusRed2Adapter(Context context, List<VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_virus_red2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean step = list.get(position);
        // Energy 100 and money "5" give "满100能量" and "可提5元"; money is a String and appears exactly
        // as sent.
        holder.tvEnergy.setText("满" + step.getEnergy() + "能量");
        holder.tvMoney.setText("可提" + step.getMoney() + "元");
    }

    @Override
    public int getItemCount() {
        // The null check lets the grid stay empty when the reply had no step list.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvEnergy;
        final TextView tvMoney;

        Holder(View itemView) {
            super(itemView);
            tvEnergy = itemView.findViewById(R.id.tv_energy);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }
    }
}
