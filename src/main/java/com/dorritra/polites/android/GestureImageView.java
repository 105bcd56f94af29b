package com.dorritra.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be pinched to zoom and dragged with one finger.
 */
public class GestureImageView extends ImageView {

	private final Matrix matrice = new Matrix();
	private final ScaleGestureDetector pizzico;
	private float ultimoX, ultimoY;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pizzico = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrice.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrice);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) {
			// The first touch takes over the fitted image where it stands.
			matrice.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		pizzico.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			matrice.postTranslate(event.getX() - ultimoX, event.getY() - ultimoY);
			setImageMatrix(matrice);
		}
		// Where a finger lifts, the drag goes on from the finger that stays.
		int dito = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		ultimoX = event.getX(dito);
		ultimoY = event.getY(dito);
		return true;
	}
}
