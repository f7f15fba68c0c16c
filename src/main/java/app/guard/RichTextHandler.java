/*
 * An Html tag handler that makes the text inside hl tags 1.3 times larger and bold.
 */
package app.guard;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

/**
 * The tag Html does not know: &lt;hl&gt;...&lt;/hl&gt; shows an amount larger and bold.
 */
public class RichTextHandler implements android.text.Html.TagHandler {

    /**
     * The output length at the moment hl opened; -1 means no tag is open, so a closing tag without
     * an opening one is ignored.
     */
    private int start = -1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"hl".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // Html calls this before the tag's content is appended, so the current length marks
            // where that content starts.
            start = output.length();
        } else if (start >= 0) {
            output.setSpan(new RelativeSizeSpan(1.3f), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new StyleSpan(Typeface.BOLD), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Reset after each pair; only one open tag is tracked at a time.
            start = -1;
        }
    }
}
