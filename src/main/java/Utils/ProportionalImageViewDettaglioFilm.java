/*
 * Measures an image view with a height that follows the drawable's aspect ratio at the offered
 * width, but never more than 1200 pixels; the width is kept either way. Without a drawable, or
 * when its intrinsic size is unknown, normal ImageView measuring applies. Each measure pass logs
 * both specs.
 */
package Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ProportionalImageViewDettaglioFilm extends ImageView {

    public ProportionalImageViewDettaglioFilm(Context context) {
        super(context);
    }

    public ProportionalImageViewDettaglioFilm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageViewDettaglioFilm(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        Log.i("imgimgimg", "imgimgimg "+widthMeasureSpec+" --- "+heightMeasureSpec);
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // keep the drawable's aspect ratio at the available width, capped at 1200
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height;

            // E.g. a 500x1000 drawable at width 720 gives 1000*720/500 = 1440, which the check
            // below replaces with 1200.
            height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();

            // A computed height of exactly 1200 takes the else branch, which gives the same
            // result.
            if(height < 1200) {
                setMeasuredDimension(width, height);
            } else {
                setMeasuredDimension(width, 1200);
            }
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
