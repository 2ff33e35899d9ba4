/*
 * Sizes itself to the whole display minus one pixel in each direction and ignores the measure
 * specs from the layout. The context must be an Activity because onMeasure casts it.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

public class VideoViewEx extends VideoView {
    Context m_context;
    DisplayMetrics dm = new DisplayMetrics();

    public VideoViewEx(Context context) {
        super(context);
        m_context = context;
    }

    public VideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        ((Activity) m_context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // The resource metrics overwrite those from the window manager; a 1920×1080 display gives
        // a measured size of 1919×1079.
        dm.setTo(m_context.getResources().getDisplayMetrics());
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        width -= 1;
        height -= 1;
        setMeasuredDimension(width, height);
    }
}
