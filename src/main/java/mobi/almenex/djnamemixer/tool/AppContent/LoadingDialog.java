package mobi.almenex.djnamemixer.tool.AppContent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import mobi.almenex.djnamemixer.tool.R;

/**
 * Holds at most one progress dialog for the whole app, shared by every caller through static
 * methods.
 */
public class LoadingDialog {
    private static Dialog dialog;

    public static void dismiss () {
        if (dialog != null) {
            dialog.dismiss();
            // Nulled so the next show builds a fresh dialog for the context passed then.
            dialog = null;
        }
    }

    public static void show(Context context) {
        // A dialog that already exists is shown again only for the screen that created it; one
        // left by a closed screen belongs to a window that is gone, so a new one is built.
        if (dialog == null || dialog.getOwnerActivity() != context) {
            dialog = new Dialog(context, R.style.TransDialog);
            dialog.setOwnerActivity((Activity) context);
            ProgressBar progressBar = new ProgressBar(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(context,
                            R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            dialog.addContentView(progressBar, layoutParams);
            // Back cannot close it; only dismiss() does.
            dialog.setCancelable(false);
        }
        dialog.show();
    }
}
