/*
 * Dialog that names a finished recording: the ok button renames the file in place and reports back
 * through the Runnable, while the other button only closes. The views exist only after onCreate,
 * so onClick relies on the dialog having been shown.
 */
package com.drabedex.android.listenstory.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabedex.android.listenstory.R;

import java.io.File;

/**
 * Asks for a title and saves the recording at fileName as "title.mp3" beside it, in the folder
 * that the "自己讲故事" category lists. On success it closes and runs onSaved.
 */
public class ShowDialog extends Dialog implements View.OnClickListener {

	private String fileName;
	private Runnable onSaved;
	private EditText et_title;
	private TextView tv_ok, tv_no;

	/**
	 * type is not read: the recorder, its only caller, passes 0.
	 */
	public ShowDialog(Context context, int theme, int type, String fileName, Runnable onSaved) {
		super(context, theme);
		this.fileName = fileName;
		this.onSaved = onSaved;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_dialog);
		et_title = (EditText) findViewById(R.id.et_title);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_ok.setOnClickListener(this);
		tv_no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not tv_ok, in practice tv_no, closes the dialog without touching the
		// file, which keeps its old name.
		if (v.equals(tv_ok)) {
			File recording = new File(fileName);
			String title = et_title.getText().toString();
			// Only the name changes; the folder stays that of fileName. An empty title gives
			// ".mp3". When renameTo fails, the dialog stays open and onSaved does not run, so the
			// user can try another title.
			if (recording.renameTo(new File(recording.getParentFile(), title + ".mp3"))) {
				dismiss();
				onSaved.run();
			}
		} else {
			dismiss();
		}
	}
}
