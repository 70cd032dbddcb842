/*
 * Shows a static dialog in the shared dialog style, with its content taken from a layout resource.
 */
package app.cube.dialog;

import android.app.Dialog;
import android.content.Context;

import com.appsforlife.cube.R;

public class ThanksDialog extends Dialog {

	public ThanksDialog(Context _context) {
		super(_context, R.style.dialog);
		
		setContentView(R.layout.thankslist_dialog_view);
	}
}
