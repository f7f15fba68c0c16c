package app.guard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styled text: parts of a text shown in their own size, colour and weight.
 */
public class SpanUtil {

    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /** One part to style: its text, size in px, colour and whether it is bold. */
    public static class SpanItem {
        public final String text;
        public final int textSize;
        public final int color;
        public final boolean bold;

        public SpanItem(String text, int textSize, int color, boolean bold) {
            this.text = text;
            this.textSize = textSize;
            this.color = color;
            this.bold = bold;
        }
    }

    /**
     * Styles each item where it occurs in text, searching on from the previous item's end (so
     * two equal parts style two places); an item not found is skipped.
     */
    public static SpannableString build(Context context, String text, List<SpanItem> items) {
        SpannableString span = new SpannableString(text);
        int from = 0;
        for (SpanItem item : items) {
            if (item.text == null || item.text.isEmpty()) {
                continue;
            }
            int start = text.indexOf(item.text, from);
            if (start < 0) {
                start = text.indexOf(item.text);
            }
            if (start < 0) {
                continue;
            }
            int end = start + item.text.length();
            span.setSpan(new AbsoluteSizeSpan(item.textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(item.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (item.bold) {
                span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        return span;
    }

    /** Colours every number in text. */
    public static SpannableString highlight(String text, int color) {
        SpannableString span = new SpannableString(text);
        Matcher m = NUMBER.matcher(text);
        while (m.find()) {
            span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
