/*
 * Binds each lucky-box entry from LottieEntry to a row. The entry's cash_num picks the image, and
 * button_status picks the state text and decides whether the box counts as ready. Tapping the
 * image opens DialogHelper's box dialog with that entry's icons, info, level and cash_num. Tapping
 * the row reports only the ready flag to the listener, not which row was tapped. The list is held
 * as given and read on each bind.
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

import app.guard.DialogHelper;

/**
 * Rows of the lucky box dialog: one box each, its grade image, name, the levels it needs and its
 * state. Tapping the image shows what the box may hold; tapping the row picks the box.
 */
public class BoxRewardItemAdapter extends RecyclerView.Adapter<BoxRewardItemAdapter.Holder> {

    /**
     * Indexed by the box's cash_num; index 0 also serves any value outside 0 to 4.
     */
    private static final int[] BOX_IMAGES = {R.drawable.lottie_box_level_0, R.drawable.lottie_box_copper,
            R.drawable.lottie_box_silver, R.drawable.lottie_box_gold, R.drawable.lottie_box_god};

    private final Context context;
    private final List<LottieEntry.DataBean.LuckyListBean> list;
    /**
     * Optional; row taps do nothing while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public BoxRewardItemAdapter(Context context, List<LottieEntry.DataBean.LuckyListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_box_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final LottieEntry.DataBean.LuckyListBean box = list.get(position);
        int grade = box.getCash_num();
        // Values out of range fall back to index 0. For example, cash_num 2 shows the silver
        // image, while 7 or -1 shows the level-0 image.
        holder.ivBox.setImageResource(BOX_IMAGES[grade >= 0 && grade < BOX_IMAGES.length ? grade : 0]);
        holder.tvName.setText(box.getLucky_name());
        holder.tvDesc.setText("闯过" + box.getGame_level() + "关可开启");
        // Only statuses 1 and 2 count as ready; 3 and every other value, unknown ones included, do
        // not.
        final boolean ready = box.getButton_status() == 1 || box.getButton_status() == 2;
        switch (box.getButton_status()) {
            case 1:
                holder.tvBtn.setText("开启宝箱");
                break;
            case 2:
                holder.tvBtn.setText("看视频开启");
                break;
            case 3:
                holder.tvBtn.setText("已开启");
                break;
            default:
                holder.tvBtn.setText("未解锁");
                break;
        }
        holder.ivBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is created on each bind and captures this row's entry, so a
                // recycled holder opens the box it now shows.
                DialogHelper.showLottieBoxDialog(context, box.getLucky_box_icon(), box.getLucky_info(),
                        box.getGame_level(), box.getCash_num());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Only the ready flag is passed, so the listener cannot tell which box was
                    // picked.
                    onItemClickListener.onItemClick(ready);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    /** clicked: whether the picked box was ready to open. */
    public interface OnItemClickListener {
        void onItemClick(boolean clicked);
    }

    /**
     * Looks up the four views once per inflated row, so binds do not search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivBox;
        final TextView tvName;
        final TextView tvDesc;
        final TextView tvBtn;

        Holder(View itemView) {
            super(itemView);
            ivBox = itemView.findViewById(R.id.iv_box);
            tvName = itemView.findViewById(R.id.tv_box_name);
            tvDesc = itemView.findViewById(R.id.tv_box_desc);
            tvBtn = itemView.findViewById(R.id.tv_box_btn);
        }
    }
}
