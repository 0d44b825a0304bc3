/*
 * Reads the first clipboard item as text and copies text to the clipboard under the label
 * "translation".
 */
package solmenia.app.translatez.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    private static ClipboardManager manager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The text of the clipboard's first item, or null when it holds none.
     */
    public static String getText(Context context) {
        ClipData clip = manager(context).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText turns an item that holds a URI or intent instead of text into text as well.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static void copy(Context context, String text) {
        manager(context).setPrimaryClip(ClipData.newPlainText("translation", text));
    }

    public static boolean hasText(Context context) {
        String text = getText(context);
        // An empty string counts as no text, so a cleared clipboard gives false.
        return text != null && !text.isEmpty();
    }
}
