/*
 * Turns touch events into drag offsets and a release position. ACTION_DOWN records the start
 * point, and each ACTION_MOVE reports its offset from that point to touchCallback. ACTION_UP
 * reports the release point to upCallBack.
 */
package uts.sdk.modules.wtNativeTool

import android.view.MotionEvent
import android.view.View
import io.dcloud.uts.Math
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.plus
import io.dcloud.uts.times

class WTOnTouchListener : View.OnTouchListener {
	private var touchCallback: (dx: Number, dy: Number) -> Unit;
	private var upCallBack: (x: Number, y: Number) -> Unit;

	/**
	 * Reset on each down event and set by move events. Its value is returned, so an event counts
	 * as consumed only while a real drag is under way.
	 */
	private var isDrag = false;
	private var lastX: Number = 0;
	private var lastY: Number = 0;

	constructor(touchCallback: (dx: Number, dy: Number) -> Unit, upCallBack: (x: Number, y: Number) -> Unit) : super() {
		this.touchCallback = touchCallback;
		this.upCallBack = upCallBack;
	}
	override fun onTouch(view: View, event: MotionEvent): Boolean {
		val action = event.getAction();
		// Raw coordinates are relative to the screen, so moving the view does not shift the
		// offsets.
		var nowX = event.rawX;
		var nowY = event.rawY;
		when (action) {
			MotionEvent.ACTION_DOWN -> {
				isDrag = false;
				lastX = nowX;
				lastY = nowY;
			}
			MotionEvent.ACTION_MOVE -> {
				isDrag = true;
				// offsets are measured from the point where the touch went down
				val dx = nowX - lastX;
				val dy = nowY - lastY;
				val moveLength = Math.sqrt((dx * dx + dy * dy));
				// For example, dx=2 and dy=2 give a length of about 2.83, which is reported as (0,
				// 0) and not consumed. dx=3 and dy=4 give 5, which is passed on unchanged.
				if (moveLength < 3) {
					this.touchCallback(0, 0)
					isDrag = false;
				} else {
					this.touchCallback(dx, dy)
				}
			}
			MotionEvent.ACTION_UP -> {
				this.upCallBack(nowX, nowY);
			}
		}
		// On ACTION_UP this returns the value left by the last move event.
		return isDrag
	}
}
