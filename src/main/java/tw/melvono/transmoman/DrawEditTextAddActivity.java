/*
 * Lets the user edit one piece of text for the drawing editor: the box opens with the caller's
 * "txt" extra, and Save hands the edited text back as the activity result under that same key.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/// 圖片編輯=>輸入文字 ///
public class DrawEditTextAddActivity extends Activity {
	private EditText edittxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_edit_textadd);
		edittxt = (EditText) findViewById(R.id.edittxt);
		edittxt.setText(getIntent().getStringExtra("txt"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			String txt = edittxt.getText().toString();
			// The text screen cannot draw an empty text, so an empty entry counts as cancel.
			if (txt.length() > 0) {
				Intent data = new Intent();
				data.putExtra("txt", txt);
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.cancel:
			// Cancel returns no data, the same result as saving an empty box.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
