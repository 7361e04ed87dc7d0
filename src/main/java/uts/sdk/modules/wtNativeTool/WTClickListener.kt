/*
 * Adapts a no-argument lambda into a View.OnClickListener, ignoring the clicked view.
 */
package uts.sdk.modules.wtNativeTool

import android.view.View

class WTClickListener(callback: () -> Unit) : View.OnClickListener {
	private var clickCallback = callback;
	override fun onClick(v: View) {
		clickCallback()
	}
}
