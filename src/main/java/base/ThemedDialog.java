package base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A dialog whose content can be capped in height through {@link #settings}. */
public class ThemedDialog extends BaseDialog {

    /** Layout settings applied when the content is measured. */
    public final Settings settings = new Settings();

    public ThemedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout frame = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (settings.maxHeight > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(MeasureSpec.getSize(heightMeasureSpec), settings.maxHeight), MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        frame.addView(view);
        super.setContentView(frame);
    }

    public static class Settings {
        /** The content's maximum height in pixels; 0 means no cap. */
        public int maxHeight;
    }
}
