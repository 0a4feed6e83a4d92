/*
 * Turns and pushes back each child of a Gallery by its horizontal distance from the gallery's
 * centre. The constructor enables static transformations, so the framework asks
 * getChildStaticTransformation for every child when it draws, and one shared Camera builds each
 * child's matrix.
 */
package com.dordavo.android.views.home;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover flow: the item in the middle faces the user, the others turn away and step back the
 * further they are from it.
 */
public class GalleryFlow extends Gallery {
	private static final int MAX_ROTATION = 60;
	private static final int MAX_DEPTH = 120;
	private final Camera camera = new Camera();

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Before layout the width is 0, and the offset below then becomes 0 instead of dividing by
		// zero.
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// -1 at the left edge of the gallery, 0 in the middle, 1 at the right edge
		float offset = center == 0 ? 0 : Math.max(-1f, Math.min(1f, (childCenter - center) / (float) center));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		// save and restore stop one child's translation and rotation from carrying over to the
		// next child.
		camera.save();
		// Example: with a gallery 480 wide, center is 240. A child centred at 360 has offset 0.5,
		// so it moves 60 back and turns by -30 degrees. A child past an edge is clamped at 120 and
		// 60.
		camera.translate(0, 0, MAX_DEPTH * Math.abs(offset));
		camera.rotateY(-MAX_ROTATION * offset);
		camera.getMatrix(matrix);
		camera.restore();
		// The camera turns about the child's origin, so shifting by half the size before and back
		// after makes the turn happen about the child's centre.
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
