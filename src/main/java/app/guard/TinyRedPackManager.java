/*
 * Runs the small red-packet feature: fetching the packet list, showing it in a popup grid, driving
 * one shared countdown and opening a packet on tap. loadRedPacks fetches the list, replaces the
 * static redPacks, broadcasts the shortest wait, opens the popup and starts the timer;
 * refreshRedPacks does the same fetch without the popup. startCountTimer times the smallest
 * positive need_time and ticks every packet each second. It notifies the listener that showPopup
 * installs, whose onFinished restarts the timer for the next packet. Tapping an item dismisses the
 * popup and calls RewardRequests.requestExtractTask for that position, and dismissal clears the
 * listener and adapter so ticks stop redrawing.
 */
package app.guard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.callevex.sing.R;
import com.callevex.sing.tinyredpacket.RedData;
import com.callevex.sing.tinyredpacket.TinyRedPack;
import com.callevex.sing.tinyredpacket.TinyRedPackItemView;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 小红包管理器
 * 管理红包列表数据、弹窗显示、倒计时、网络请求等
 */
public class TinyRedPackManager {
    /**
     * Created lazily by getInstance and shared by all callers; the popup, adapter and listener
     * live on this instance, while the packet list and timer are static.
     */
    private static TinyRedPackManager instance;

    // 红包列表数据
    private static LinkedList<TinyRedPack> redPacks = new LinkedList<>();
    private RedData redData;
    private RedPackAdapter adapter;
    /**
     * loadRedPacks stores this so a later call with a null anchor still has a place to show the
     * popup.
     */
    private View anchorView;                  // 锚点View

    //抽完红包之后的标记
    public boolean rewardReceived = false;

    // 倒计时相关
    private static CountDownTimer countDownTimer = null;    // 全局倒计时
    /**
     * Holds total_time of the packet picked by the last startCountTimer, and stays Long.MAX_VALUE
     * until a packet with a positive need_time is timed.
     */
    public static long totalTime = Long.MAX_VALUE;          // 总时长
    /**
     * Remaining milliseconds of the running timer, updated on each tick.
     */
    public static long currentTime = 0;                     // 当前剩余时间

    // 弹窗相关
    private TinyRedPackListener listener;                   // 主监听器
    /**
     * When set, it is notified after listener on every tick and finish; nothing in this class
     * assigns it.
     */
    private TinyRedPackListener secondaryListener;          // 副监听器
    private PopupWindow popupWindow = null;                 // 弹窗实例
    private boolean pendingRefresh = false;
    private View contentView = null;                        // 弹窗内容View
    private Toast toast = null;
    /**
     * The anchor's screen position is taken only when the popup window is built, and reused for
     * every show until the window is dismissed.
     */
    private int anchorX;
    private int anchorY;
    private int anchorHeight;

    private String pendingTaskId = "";

    // ==================== 初始化方法 ====================

    private TinyRedPackManager() {

    }

    /**
     * 获取红包数量
     */
    public int getRedPackCount() {
        return redPacks.size();
    }

    /**
     * 获取红包列表
     */
    public LinkedList<TinyRedPack> getRedPacks() {
        // Returns the live static list; loadRedPacks and refreshRedPacks swap in a new list
        // object, so a reference kept by a caller goes stale after a reload.
        return redPacks;
    }

    public static TinyRedPackManager getInstance() {
        if (instance == null) {
            instance = new TinyRedPackManager();
        }
        return instance;
    }

    // ==================== 弹窗显示方法 ====================

    public void showPopup(Context context, View anchorView) {
        // A popup that is already showing is closed before being shown again, which runs the
        // dismiss listener set below.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Content, grid and anchor position are set up only when no window exists. The dismiss
        // listener clears popupWindow, so a popup closed by the user is rebuilt from scratch next
        // time.
        if (popupWindow == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_tiny_red_pack_content, null);

            View otherRedPack = contentView.findViewById(R.id.other_red_pack);
            otherRedPack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup();
                }
            });

            RecyclerView recyclerView = contentView.findViewById(R.id.tiny_pack_gird_item);
            // The grid has five columns, so e.g. 7 packets fill one full row and two cells of a
            // second.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new RedPackAdapter(context);
            recyclerView.setAdapter(adapter);

            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            anchorX = location[0];
            anchorY = location[1];
            anchorHeight = anchorView.getHeight();

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    clearListener();
                    adapter = null;
                }
            });
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.setAnimationStyle(R.style.pop_animation);
        // The popup's top sits at the anchor's bottom edge, raised by feed_item_line_height. With
        // anchorY 400, height 120 and a line height of 2 px, it is placed at y 518.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorX, anchorHeight + anchorY - context.getResources().getDimensionPixelSize(R.dimen.feed_item_line_height));
        popupWindow.update();
        // A new listener is installed on each show, replacing any earlier one. Ticks redraw the
        // grid, and a finished countdown restarts the timer for the next packet still waiting.
        setListener(new TinyRedPackListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (adapter != null )
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                if (adapter != null )
                    adapter.notifyDataSetChanged();
                startCountTimer();
            }
        });
        // Starting here cancels any running timer and times from the packets' current need_time
        // values.
        startCountTimer();
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                final int popupW = contentView == null ?  0 : contentView.getWidth();
                final int popupH = contentView == null ? 0 : contentView.getHeight();
                // A press outside the content view's bounds, or an ACTION_OUTSIDE event, closes
                // the popup and is consumed; any other touch is left to the content.
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && (x < 0 || x >= popupW || y < 0 || y >= popupH)) {
                    dismissPopup();
                    return true;
                } else if (event.getAction()
                        == MotionEvent.ACTION_OUTSIDE) {
                    dismissPopup();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing when no popup is showing, and any exception from dismiss is swallowed.
     */
    public void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e){

        }
    }

    /**
     * 发送倒计时广播
     */
    private void broadcastCountState(){
        // Sends the smallest need_time over all packets, zero included. For 30, 0 and 10 the
        // broadcast carries 0, while startCountTimer would time 10; an empty list also sends 0.
        int countTime = 0;
        if (redPacks.size() > 0){
            countTime = redPacks.get(0).getNeed_time();
            for (int i=0;i<redPacks.size()-1;i++){
                int countTime1 = redPacks.get(i+1).getNeed_time();
                if (countTime > countTime1){
                    countTime = countTime1;
                }
            }
        }

        Intent intent = new Intent();
        intent.setAction("action_refresh_red_count_state");
        intent.putExtra("count_time",countTime);
        // Receivers registered for action_refresh_red_count_state on the local broadcast manager
        // get the value as the int extra count_time.
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * 请求领取红包
     */
    private void requestOpenRedPack(final int position, final Context mContext){
        LogUtil.debug("TinyRedPackManager","position>>"+position+"mContext "+mContext);
        // The popup closes before the request, and the grid position is sent as the packet index.
        dismissPopup();
        RewardRequests.requestExtractTask(position, new RewardRequests.ResultCallback() {
            @Override
            public void onResult(String result) {
                LogUtil.debug("TinyRedPackManager","result>>"+result);
                // rewardReceived is set only when the reply had code 1 and the reward dialog was
                // shown; nothing in this class clears it.
                rewardReceived = true;
            }
        });
    }

    //加载小红包数据
    public void loadRedPacks(Context context, View anchorView){
        // A null anchor keeps the previously stored one.
        if (anchorView != null)
            this.anchorView = anchorView;
        RetrofitHttpManager.post("http://api.example/sing/tasks/small_list").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                Log.d("TinyRedPackManager" ,"requestData onError ");
                ToastUtil.makeText(context,"数据加载失败，请重试！",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.d("TinyRedPackManager" ,"requestData OnSucceed "+result);
                Gson gson = new Gson();
                redData = gson.fromJson(result, RedData.class);
                // A reply that is null, has no data or has a code other than 1 leaves the current
                // list, popup and timer as they were.
                if (redData == null || redData.getData() == null || redData.getCode() != 1) {
                    return;
                }

                //把解析的数据存储到红包的相关队列中
                LinkedList<TinyRedPack> tinyRedPacks = new LinkedList<>();
                for (int i = 0; i < redData.getData().getRed_envelope_list().size(); i++) {
                    TinyRedPack tinyRedPack = redData.getData().getRed_envelope_list().get(i);
                    // Null entries are left out of the new list.
                    if (tinyRedPack != null) {
                        tinyRedPacks.add(tinyRedPack);
                    }
                }
                // The whole list is replaced rather than edited, and the adapter and timer read
                // redPacks through the field, so they pick up the new object.
                redPacks = tinyRedPacks;
                broadcastCountState();

                // showPopup already starts the timer, so the call after it cancels that one and
                // starts again from the same values.
                getInstance().showPopup(context, TinyRedPackManager.this.anchorView);
                startCountTimer();
            }
        });
    }

    /**
     * 刷新红包列表并广播倒计时状态
     */
    public void refreshRedPacks() {
        // This uses GET where loadRedPacks uses POST, and it neither opens the popup nor restarts
        // the timer, so a running countdown goes on ticking over the new list.
        RetrofitHttpManager.get("http://api.example/sing/tasks/small_list").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                LogUtil.debug("TinyRedPackManager" ,"requestData onError ");
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.debug("TinyRedPackManager","requestData OnSucceed "+result);
                Gson gson = new Gson();
                redData = gson.fromJson(result, RedData.class);
                if (redData == null || redData.getData() == null || redData.getCode() != 1) {
                    return;
                }

                //把解析的数据存储到红包的相关队列中
                LinkedList<TinyRedPack> tinyRedPacks = new LinkedList<>();
                for (int i = 0; i < redData.getData().getRed_envelope_list().size(); i++) {
                    TinyRedPack tinyRedPack = redData.getData().getRed_envelope_list().get(i);
                    if (tinyRedPack != null) {
                        tinyRedPacks.add(tinyRedPack);
                    }
                }
                redPacks = tinyRedPacks;
                broadcastCountState();
            }
        });
    }

    public void setListener(final TinyRedPackManager.TinyRedPackListener l) {
        listener = l;
    }

    public void clearListener() {
        listener = null;
    }

    // ==================== 倒计时方法 ====================

    public void startCountTimer() {
        // 找到最短倒计时，作为整体倒计时
        long totalCountDownTime = Long.MAX_VALUE;
        // The shortest positive need_time is chosen and totalTime is taken from that same packet,
        // skipping packets at 0 or less, which bindItem shows as opened. For need_time 0, 45 and
        // 20 with total_time 60, 60 and 30, this gives a 20 second timer and totalTime 30.
        for (int i = 0; i < redPacks.size(); i++) {
            long countDownTime = redPacks.get(i).getNeed_time();
            if (countDownTime < totalCountDownTime && countDownTime > 0) {
                totalTime = redPacks.get(i).getTotal_time();
                totalCountDownTime = countDownTime;
            }
        }
        // The old timer is cancelled even when no new one starts, so a list with no positive wait
        // stops the countdown.
        if (countDownTimer != null) {
            // 取消之前的倒计时
            countDownTimer.cancel();
        }
        // 最短倒计时有效时开始倒计时
        if (totalCountDownTime > 0 && totalCountDownTime != Long.MAX_VALUE) {
            LogUtil.debug("TinyRedPackManager", "startCountTimer leftTime " + totalCountDownTime);
            // need_time is in seconds, so 20 becomes a 20000 ms timer ticking every 1000 ms.
            countDownTimer = new CountDownTimer(totalCountDownTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Every packet has countDownTime called once per tick, not only the one being
                    // timed, each call under a lock on the list.
                    for ( int i = 0 ; i < redPacks.size() ; i++  ){
                        synchronized (redPacks){
                            redPacks.get(i).countDownTime();
                        }
                    }
                    currentTime = millisUntilFinished;
                    if (null != listener)
                        listener.onTick(millisUntilFinished);
                    if (null != secondaryListener)
                        secondaryListener.onTick(millisUntilFinished);
                    LogUtil.debug("TinyRedPackManager", "CountDownTimer countdown");
                }

                @Override
                public void onFinish() {
                    for ( int i = 0 ; i < redPacks.size() ; i++  ){
                        synchronized (redPacks){
                            redPacks.get(i).countDownTime();
                        }
                    }
                    // onFinish advances every packet one more step before notifying, and the
                    // popup's listener then calls startCountTimer to time the next-shortest
                    // remaining wait.
                    if (null != listener)
                        listener.onFinished();
                    if (null != secondaryListener)
                        secondaryListener.onFinished();
                }
            }.start();
        }
    }

    // ==================== 监听器接口 ====================

    /**
     * 红包倒计时监听器接口
     */
    public interface TinyRedPackListener {
        void onFinished();
        void onTick(long millisUntilFinished);
    }

    // ==================== RecyclerView Adapter 相关 ====================

    class RedPackViewHolder extends RecyclerView.ViewHolder {
        TinyRedPackItemView redPackItem;

        public RedPackViewHolder(@NonNull View itemView) {
            super(itemView);
            redPackItem = itemView.findViewById(R.id.tiny_red_pack_item);
        }
    }

    //适配器
    class RedPackAdapter extends RecyclerView.Adapter {
        private Context context;

        public RedPackAdapter(Context context) {
            this.context = context;
        }

        // 创建item
        public RedPackViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.tiny_red_pack_item_content, viewGroup, false);
            return new RedPackViewHolder(view);
        }

        //绑定item内容
        public void bindItem(final RedPackViewHolder holder, final int position) {
            // The holder is kept out of RecyclerView's recycled pool, so each bind works on a
            // holder that no other position reuses.
            holder.setIsRecyclable(false);

            TinyRedPack red = redPacks.get(position);
            // The item receives both need_time and total_time; need_time above 0 shows the
            // unopened image, and 0 or less shows the opened one.
            holder.redPackItem.setCountDown(redPacks.get(position).getNeed_time(), redPacks.get(position).getTotal_time());
            holder.redPackItem.setRedPackImg(red.getNeed_time() > 0 ? R.drawable.unopen : R.drawable.small_red_open);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("position", position+"");
                    // The click statistic is reported on every tap, including taps that
                    // isFastClick then filters out.
                    StatsReporter.report("b_click_small_red",maps);

                    if (!ClickUtil.isFastClick()) {
                        try {
                            // position is fixed when the item is bound; notifyDataSetChanged on
                            // each tick rebinds it against the current list.
                            requestOpenRedPack(position, context);
                        }catch (Exception e){

                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count reads the static list each time, so after a reload it follows the new list
            // once the grid is redrawn.
            return redPacks.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((RedPackViewHolder) viewHolder, position);
        }
    }
}
