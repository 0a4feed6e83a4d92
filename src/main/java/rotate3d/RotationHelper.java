/*
 * Runs a 400 ms rotation about the vertical axis on a RelativeLayout and acts on the helper's tag
 * once the rotation ends. It either opens a panel Activity for a result, or calls a closing
 * panel's jumpToMain and turns Main back in with a fresh helper of tag 0. applyFirstRotation
 * accelerates and applyLastRotation decelerates, so a turn away followed by a turn in reads as one
 * flip. Each rotation keeps its last frame, which leaves a view edge-on at ±90 degrees until
 * something turns it back.
 */
package rotate3d;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.dordavo.android.act.Main;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.views.base.FMPlayerPanel1;
import com.dordavo.android.views.base.PlayerPanel1;
import com.dordavo.android.views.base.VotePlayerPanel;

/**
 * The 3-D flip between Main and the player panels, about the view's vertical axis. The first
 * rotation turns a view away (0 to ±90 degrees), the last one turns it in (±90 to 0). The tag says
 * what follows when a turn ends:
 * 1, 5, 9: Main has turned away, and the music, FM or vote panel opens, turning in ("front" =
 * "First");
 * 4, 8, 10: that panel has turned away; it closes, and Main turns back in.
 * Any other tag: nothing.
 */
public class RotationHelper {
	private static final int DURATION = 400;
	private Activity activity;
	/**
	 * Also the request code in open, so the opened panel's result returns with the same number.
	 */
	private int tag;

	public RotationHelper(Activity activity, int tag) {
		this.activity = activity;
		this.tag = tag;
	}

	public void applyFirstRotation(RelativeLayout view, float start, float end) {
		rotate(view, start, end, new AccelerateInterpolator());
	}

	public void applyLastRotation(RelativeLayout view, float start, float end) {
		rotate(view, start, end, new DecelerateInterpolator());
	}

	private void rotate(final RelativeLayout view, float start, float end, Interpolator interpolator) {
		Rotate3d rotation = new Rotate3d(start, end);
		rotation.setDuration(DURATION);
		// Holds the final angle after the animation ends; without it the view would snap back flat
		// before the next window shows.
		rotation.setFillAfter(true);
		rotation.setInterpolator(interpolator);
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted, so the animation has finished drawing before a window opens or closes.
				view.post(new Runnable() {
					@Override
					public void run() {
						turned();
					}
				});
			}
		});
		view.startAnimation(rotation);
	}

	/**
	 * The casts in cases 4, 8 and 10 require the helper's activity to be that exact panel; another
	 * Activity with one of these tags throws ClassCastException.
	 */
	private void turned() {
		switch (tag) {
		case 1:
			open(PlayerPanel1.class);
			break;
		case 5:
			open(FMPlayerPanel1.class);
			break;
		case 9:
			open(VotePlayerPanel.class);
			break;
		case 4:
			((PlayerPanel1) activity).jumpToMain();
			turnMainBack();
			break;
		case 8:
			((FMPlayerPanel1) activity).jumpToMain();
			turnMainBack();
			break;
		case 10:
			((VotePlayerPanel) activity).jumpToMain();
			turnMainBack();
			break;
		default:
			break;
		}
	}

	private void open(Class<? extends Activity> panel) {
		Intent intent = new Intent(activity, panel);
		intent.putExtra("front", "First");
		activity.startActivityForResult(intent, tag);
	}

	/**
	 * Main was left turned away at -90 degrees; it turns back in while it shows again.
	 */
	private void turnMainBack() {
		Main main = MainApplication.getMain();
		if (main != null && main.rlMain != null) {
			// Tag 0 falls into the default case, so this turn ends without opening or closing
			// anything.
			new RotationHelper(main, 0).applyLastRotation(main.rlMain, -90, 0);
		}
	}

	/**
	 * Turns the view about its vertical centre line, from one angle to another.
	 */
	private static class Rotate3d extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private float centerX;
		private float centerY;
		private Camera camera;

		Rotate3d(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The pivot is the centre of the view itself; a 480 × 800 view gives (240, 400).
			centerX = width / 2f;
			centerY = height / 2f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			camera.save();
			// The angle moves linearly from start to end by the interpolated fraction; 0 to 90 at
			// 0.5 gives 45 degrees.
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera rotates about the origin, so moving the view's centre to the origin before
			// and back after makes the turn pivot on the centre line instead of the left edge.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
