/*
 * Single-method callback contract that passes a View to the implementer when invoked.
 */
package guide.listener;

import android.view.View;

public interface OnLayoutInflatedListener {

	public void onLayoutInflated(View view);

}
