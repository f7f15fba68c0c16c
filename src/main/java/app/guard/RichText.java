package app.guard;

import android.text.Html;
import android.text.Spanned;

/**
 * Server texts with simple HTML markup (font colours, bold, and RichTextHandler's own tags).
 */
public class RichText {

    public static Spanned parse(String source, Html.TagHandler handler) {
        return Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY, null, handler);
    }
}
