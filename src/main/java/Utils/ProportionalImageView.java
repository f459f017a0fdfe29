/*
 * Sizes an image view so that its height follows the drawable's aspect ratio at the width the
 * parent offers. Without a drawable, or when its intrinsic size is unknown, normal ImageView
 * measuring applies. The width is read from the spec whatever its mode, and each measure pass logs
 * both specs.
 */
package Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView {

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        Log.i("imgimgimg", "imgimgimg "+widthMeasureSpec+" --- "+heightMeasureSpec);
        // Without a drawable of known size, normal ImageView measuring applies.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // keep the drawable's aspect ratio at the available width
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Multiplies before dividing so integer math keeps precision, e.g. a 400x300 drawable
            // at width 800 gives 300*800/400 = 600.
            int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();

            setMeasuredDimension(width, height);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
