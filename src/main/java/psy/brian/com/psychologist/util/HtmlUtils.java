/*
 * Turns HTML fragments into something a view can display. getHtmlData builds a complete page
 * string for a WebView. fromHtml returns styled text, and stripHtml reduces that text to plain
 * text, so both share fromHtml's handling of empty input and of the API level.
 */
package psy.brian.com.psychologist.util;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

/**
 * HTML helpers for the article, course and dialog web views.
 */
public class HtmlUtils {

    /**
     * Wraps an HTML fragment as a whole page for WebView.loadData: UTF-8, device-width viewport,
     * images scaled to the screen width.
     */
    public static String getHtmlData(String body) {
        // A null body becomes an empty page rather than the text "null". The style keeps images
        // within the screen width and breaks long words instead of scrolling sideways.
        return "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100% !important;height:auto !important;}"
                + "body{margin:8px;word-wrap:break-word;}</style>"
                + "</head><body>" + (body == null ? "" : body) + "</body></html>";
    }

    /** Rendered text of an HTML fragment, e.g. for a TextView. */
    public static CharSequence fromHtml(String html) {
        // Null and "" both return empty text without calling Html.
        if (TextUtils.isEmpty(html)) return "";
        // From API 24 the one-argument Html.fromHtml is deprecated. FROM_HTML_MODE_LEGACY keeps
        // its older block spacing.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** Plain text of an HTML fragment, trimmed, e.g. for a share description. */
    public static String stripHtml(String html) {
        // Html.fromHtml puts U+FFFC, the object replacement character, where an image was. It
        // becomes a space so that the plain text and the trim don't carry it.
        return fromHtml(html).toString().replace('\uFFFC', ' ').trim();
    }
}
