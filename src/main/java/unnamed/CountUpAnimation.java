/*
 * Animation that rewrites a TextView's text on every frame instead of transforming the view. play
 * attaches it to that view. The caller sets the duration and the interpolator.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.util.Locale;

/** Counts a TextView's number up from 0 to the target over the animation's duration. */
public class CountUpAnimation extends Animation {
	private final TextView textView;
	private final float target;

	public CountUpAnimation(Context context, TextView textView, float target) {
		this.textView = textView;
		this.target = target;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// interpolatedTime runs from 0 to 1, so a target of 12.5 shows "6.25" halfway; Locale.US
		// keeps a dot as the decimal mark.
		textView.setText(String.format(Locale.US, "%.2f", target * interpolatedTime));
	}

	public void play() {
		textView.startAnimation(this);
	}
}
