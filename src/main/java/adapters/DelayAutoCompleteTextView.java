/*
 * Delays autocomplete filtering until typing pauses. Each call cancels any pending request and
 * queues a new one on the main looper 500 ms later, so only the text present after a pause is
 * filtered. The loading indicator, when set, appears as soon as typing triggers filtering and
 * hides when the filter reports completion.
 */
package adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * An AutoCompleteTextView that filters only after typing pauses, showing its loading indicator
 * until the results arrive.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * The same code is used to cancel and to post, so removeMessages drops exactly the pending
     * request.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Delay in milliseconds.
     */
    private static final int AUTOCOMPLETE_DELAY = 500;

    private ProgressBar mLoadingIndicator;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Calls the superclass version directly, because calling this.performFiltering would
            // queue the message again endlessly.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // The key code travels in arg1 and the text in obj, so the delayed call receives the same
        // arguments.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
