/*
 * Builds a modal dialog in code that holds a horizontal progress bar above a text label,
 * configured through chained setters that each return the helper. A caller creates it, sets the
 * style, label and cancel behaviour, and calls show. It then feeds setProgress with fractions and
 * calls dismiss when done.
 */
package birthday.photo.video.maker.music.sgpixel.ProgressDailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal progress dialog: a progress bar with a label under it.
 */
public class ProgressDialogHelper {

    public enum ProgressStyle {
        SPIN_DETERMINATE
    }

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView labelView;

    private ProgressDialogHelper(Context context) {
        dialog = new Dialog(context);
        // The title is removed before setContentView, because Android rejects window feature
        // requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(Color.WHITE);
        // The horizontal style gives a bar that can show a fraction; its range of 0 to 100 matches
        // setProgress below.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        labelView = new TextView(context);
        labelView.setTextColor(Color.BLACK);
        // The bar gets a fixed width of 600 pixels, with the label below it.
        layout.addView(progressBar, new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(labelView);
        dialog.setContentView(layout);
    }

    public static ProgressDialogHelper create(Context context) {
        return new ProgressDialogHelper(context);
    }

    /**
     * The one style shows determinate progress, so it needs nothing more than the bar built above.
     */
    public ProgressDialogHelper setStyle(ProgressStyle style) {
        // The argument is not examined; any style turns indeterminate mode off.
        progressBar.setIndeterminate(false);
        return this;
    }

    public ProgressDialogHelper setLabel(String label) {
        labelView.setText(label);
        return this;
    }

    public ProgressDialogHelper setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public ProgressDialogHelper setDimAmount(float dimAmount) {
        // Dims whatever lies behind the dialog's window, from 0 for none to 1 for fully dark.
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    /**
     * @param progress the part done, from 0 to 1
     */
    public void setProgress(float progress) {
        // The fraction is scaled to the bar's 0 to 100 range and rounded, so 0.456 becomes 46.
        progressBar.setProgress(Math.round(progress * 100));
    }

    public ProgressDialogHelper show() {
        // Returns the helper so the caller can keep it for later progress updates and for dismiss.
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
