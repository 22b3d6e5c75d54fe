/*
 * View that draws one name string twice at the same point: first with a 1-unit white stroke, then
 * with a white fill, which slightly thickens the glyphs. Text size and offset scale with
 * Util.getScaleSize.
 */
package com.app.myidol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.app.myidol.db.PrefDAO;
import com.fenvilix.lib.Util;

public class PaintTextView extends View {

	private Paint mPaint1 = new Paint();
	private Paint mPaint2 = new Paint();

	private float PX = 0;
	private float PY = 0;

	private String mName="";

	private Context mContext=null;

	public PaintTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mPaint1.setAntiAlias(true);
		mPaint1.setColor(Color.WHITE);
		mPaint1.setStrokeWidth(1*Util.getScaleSize(context));
		mPaint1.setTextSize(37*Util.getScaleSize(context));
		mPaint1.setStyle(Paint.Style.STROKE);

		mPaint2.setAntiAlias(true);
		mPaint2.setColor(Color.WHITE);
		mPaint2.setTextSize(37*Util.getScaleSize(context));
		mPaint2.setStyle(Paint.Style.FILL);

		PX = (int) (5*Util.getScaleSize(context));
		// The offset is truncated to whole pixels; 38 units down puts the baseline just below the
		// 37-unit text size.
		PY = (int) (38*Util.getScaleSize(context));
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawText(mName, PX, PY, mPaint1);
		canvas.drawText(mName, PX, PY, mPaint2);
	}

	/**
	 * Uses the stored monster id as a 1-based index into Util.mMonstersInfo. Neither setter calls
	 * invalidate, so the new text appears on the next redraw.
	 */
	public void setName() {
		int cid = PrefDAO.getMonsterId(mContext);

		mName=(String)Util.mMonstersInfo.get(cid-1).get(Util.M_NAME);
	}

	public void setText(String str) {
		mName=str;
	}
}
