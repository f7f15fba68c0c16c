/*
 * A colored piano-style key for a tapping game, sized from the screen and built from three stacked
 * images for the normal, tappable and focused looks. activate() shows the tappable key with a
 * Lottie tap hint and tells the OnActiveListener. showFocusKey() shows the focus look and, 500 ms
 * later, restores the tappable look, while resetStatus() returns the key to the normal look. Taps
 * on noteKey reach the OnSongKeyClickListener together with the index given in
 * setSongKeyClickListener. animateSongNote grows a note image while moving it down; its animation
 * objects stay in fields so cancelSongNoteAnimation can reset them.
 */
package app.guard;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.callevex.sing.R;

public class SongKeyView extends RelativeLayout {
    private RelativeLayout rootView;
    /**
     * The tappable image; it alone has a click listener, so all tap handling and clickability go
     * through it.
     */
    public ImageView noteKey;
    private ImageView noteKeyNormal;
    private ImageView noteKeyFocus;
    private ImageView songNoteView;

    private LottieAnimationView phoneClickView;

    /**
     * Kept from the latest startNoteAnimation call so cancelSongNoteAnimation can reset them; null
     * until the first animateSongNote.
     */
    private AnimationSet animationSet;

    private Animation translateAnim;
    private Animation scaleAnim;
    /**
     * Set once in initViews to 16% of the screen width; every child size below is derived from it.
     */
    private int keyWidth;
    /**
     * Reported back in each click; it changes only together with the listener.
     */
    private int keyIndex = 0;
    /**
     * Only stored and returned here; nothing in this view reads it.
     */
    private int locationIndex = 0;
    /**
     * Holds a drawable resource id rather than a color value, matched against the bg_click_* ids;
     * 0 until setBgColor is called.
     */
    private int bgColor = 0;
    private OnSongKeyClickListener clickListener;
    private Context context;
    /**
     * Scales the note's travel distance; on a screen 2000 px tall the note moves 2000 * 0.7 * 0.7
     * = 980 px.
     */
    private double heightRatio = 0.7;
    private OnActiveListener activeListener;

    private int screenHeight;
    private int screenWidth;


    public SongKeyView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_song_key, this);
        rootView = findViewById(R.id.root_item_view);
        noteKeyNormal = findViewById(R.id.note_key_normal);
        noteKey = findViewById(R.id.note_key);
        noteKeyFocus = findViewById(R.id.note_key_focus);
        songNoteView = findViewById(R.id.song_note);
        phoneClickView = findViewById(R.id.phone_click);
        phoneClickView.setRotation(0);
        songNoteView.setRotation(0);

        // Lets children such as the moving note draw past this view's bounds instead of being cut
        // off.
        setClipChildren(false);
        setClipToPadding(false);
        noteKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // A failing handler is caught and logged, so the exception does not propagate
                    // out of onClick.
                    try {
                        clickListener.onSongKeyClick(keyIndex, v);
                    } catch (Exception e) {
                        LogUtil.log("SongKeyView", "songKeyView " + keyIndex + " onSongKeyClick Exception " + e);
                    }

                }
            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;

        // On a screen 1080 px wide the key is 172 px wide (172.8 truncated), the key images 175 px
        // tall and the hint 116 px square with a 34 px bottom margin.
        this.keyWidth = (int) (screenWidth * 0.16);


        // The column is 70% of the screen height, the same factor used for the note's travel.
        LayoutParams rootLayoutParam = new LayoutParams(keyWidth, (int) (screenHeight * 0.7));
        rootLayoutParam.addRule(CENTER_HORIZONTAL);
        rootView.setLayoutParams(rootLayoutParam);

        // One params object is shared by all three key images, so they overlap exactly and only
        // visibility picks the look.
        LayoutParams layoutParamPiano = new LayoutParams(keyWidth, (int) (keyWidth * 1.02));
        layoutParamPiano.addRule(CENTER_HORIZONTAL);
        layoutParamPiano.addRule(ALIGN_PARENT_BOTTOM);
        noteKey.setLayoutParams(layoutParamPiano);
        noteKeyFocus.setLayoutParams(layoutParamPiano);
        noteKeyNormal.setLayoutParams(layoutParamPiano);
        LayoutParams layoutParamSelf = new LayoutParams((int) (keyWidth * 0.68), (int) (keyWidth * 0.68));
        layoutParamSelf.bottomMargin = (int) (keyWidth * 0.2);
        layoutParamSelf.addRule(CENTER_HORIZONTAL);
        layoutParamSelf.addRule(ALIGN_PARENT_BOTTOM);
        phoneClickView.setLayoutParams(layoutParamSelf);
    }




    public void animateSongNote(int duration) {
        songNoteView.setVisibility(VISIBLE);
        // Only the Y delta is nonzero, so the note moves straight down by 0.7 of the screen height
        // times heightRatio.
        startNoteAnimation(0, 0, 0, (int) (screenHeight * 0.7 * heightRatio), duration, songNoteView);
    }


    public void showFocus() {
        showFocusKey();
    }


    /**
     * Mirrored onto noteKey because only noteKey has a click listener; making just this layout
     * clickable would not enable taps.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        noteKey.setClickable(clickable);
    }

    public void setSongKeyClickListener(OnSongKeyClickListener onSongKeyClickListener, int index) {
        this.clickListener = onSongKeyClickListener;
        this.keyIndex = index;
    }

    /**
     * An id that matches none of the four branches is still stored but leaves the key backgrounds
     * unchanged.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        if (bgColor == R.drawable.bg_click_blue_normal) {
            noteKeyNormal.setBackgroundResource(R.drawable.blue_key_normal);
            noteKey.setBackgroundResource(R.drawable.blue_key);
            noteKeyFocus.setBackgroundResource(R.drawable.blue_key_focus);
        } else if (bgColor == R.drawable.bg_click_red_normal) {
            noteKeyNormal.setBackgroundResource(R.drawable.red_key_normal);
            noteKey.setBackgroundResource(R.drawable.red_key);
            noteKeyFocus.setBackgroundResource(R.drawable.red_key_focus);
        } else if (bgColor == R.drawable.bg_click_yellow_normal) {
            noteKeyNormal.setBackgroundResource(R.drawable.yellow_key_normal);
            noteKey.setBackgroundResource(R.drawable.yellow_key);
            noteKeyFocus.setBackgroundResource(R.drawable.yellow_key_focus);
        } else if (bgColor == R.drawable.bg_click_purple_normal) {
            noteKeyNormal.setBackgroundResource(R.drawable.purple_key_normal);
            noteKey.setBackgroundResource(R.drawable.purple_key);
            noteKeyFocus.setBackgroundResource(R.drawable.purple_key_focus);
        }
    }

    public int getLocationIndex() {
        return locationIndex;
    }

    public void setLocationIndex(int locationIndex) {
        this.locationIndex = locationIndex;
    }

    public int getBackgroundColor() {
        return bgColor;
    }

    /**
     * Ends in the normal look with no hint; the visibility checks only skip calls that would
     * change nothing.
     */
    public void resetKeyState() {
        if (noteKeyFocus.getVisibility() == View.VISIBLE) {
            noteKeyFocus.setVisibility(View.GONE);
        }
        if (noteKeyNormal.getVisibility() == View.GONE) {
            noteKeyNormal.setVisibility(View.VISIBLE);
        }
        if (noteKey.getVisibility() == View.VISIBLE) {
            noteKey.setVisibility(View.GONE);
        }
        hideClickHint();
    }

    //成为active状态
    public void activate() {
        noteKeyFocus.setVisibility(View.GONE);//Focus key
        noteKeyNormal.setVisibility(View.GONE);//Normal key
        noteKey.setVisibility(View.VISIBLE);//Actractive key
        // Clickability is turned back on here because showFocusKey and resetStatus turn it off.
        noteKey.setClickable(true);
        phoneClickView.setVisibility(View.VISIBLE);
        phoneClickView.playAnimation();
        if (activeListener != null) {
            activeListener.onActive(noteKey);
        }
    }

    //显示焦点状态，500ms后恢复为可点击按键
    public void showFocusKey() {
        noteKeyFocus.setVisibility(View.VISIBLE);

        noteKeyNormal.setVisibility(View.GONE);
        noteKey.setVisibility(View.GONE);
        hideClickHint();
        // The delayed restore only swaps visibility, and only while the focus look is still shown
        // (a reset in between stays). noteKey stays unclickable until setClickable(true) or
        // activate() is called.
        noteKey.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (noteKeyFocus.getVisibility() != VISIBLE) {
                    return;
                }
                noteKeyFocus.setVisibility(GONE);
                noteKey.setVisibility(VISIBLE);
            }
        }, 500);
        noteKey.setClickable(false);
    }

    public void clearSongNoteAnimation() {
        // The clear runs before cancelSongNoteAnimation so the view stops showing the set that fillAfter
        // holds at its end position.
        songNoteView.clearAnimation();
        songNoteView.invalidate();
        cancelSongNoteAnimation();
    }

    //隐藏点击提示
    public void hideClickHint() {
        LogUtil.log("VideoActivity", "showClick>>>>>>hideClick >>  ");
        phoneClickView.setVisibility(View.GONE);
        phoneClickView.clearAnimation();

        phoneClickView.invalidate();

    }


    //重置状态
    public void resetStatus() {
        LogUtil.log("VideoActivity", ">>>>initStatus >>  ");
        // Resets the animation objects, blocks taps, then shows the normal look; unlike
        // clearSongNoteAnimation it does not call clearAnimation on the note view.
        cancelSongNoteAnimation();
        setClickable(false);
        resetKeyState();

    }


    //重置动画
    public void cancelSongNoteAnimation() {
        // Each reset returns the animation to its unstarted state; the null checks cover calls
        // made before any note animation was started.
        if (animationSet != null) {
            animationSet.reset();
        }
        if (translateAnim != null) {
            translateAnim.reset();
        }
        if (scaleAnim != null) {
            scaleAnim.reset();
        }
    }

    public void setOnActiviteListener(OnActiveListener listener) {
        this.activeListener = listener;
    }


    private void startNoteAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration, View view) {

        view.setVisibility(View.VISIBLE);
        translateAnim = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnim.setDuration(duration);
        // Scales from nothing to full size around the note's own center, so it grows in place
        // while it moves.
        scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(duration);

        animationSet = new AnimationSet(false);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(scaleAnim);
        // Keeps the note at its end position and full size after the animation finishes, until
        // clearAnimation is called.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnim);
        view.startAnimation(animationSet);

    }

    /**
     * Implemented by the owner of the keys; the index is the one set with the listener.
     */
    public interface OnSongKeyClickListener {
        void onSongKeyClick(int keyIndex, View songKey);
    }


    /**
     * Receives noteKey each time activate() runs.
     */
    public interface OnActiveListener {
        void onActive(ImageView activeView);
    }
}
