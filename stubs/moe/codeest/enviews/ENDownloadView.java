// Stand-in for the enviews library (not served here): the loading view of the player's layout.
package moe.codeest.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ENDownloadView extends ProgressBar {
    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to the idle look. */
    public void reset() {
        setProgress(0);
    }
}
