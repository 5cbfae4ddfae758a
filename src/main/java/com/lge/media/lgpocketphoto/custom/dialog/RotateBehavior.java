/*
 * Adds a two-choice rotate menu on top of the bottom sheet behavior. setupView finds the two
 * option views, gives them spoken descriptions, and attaches one shared click listener. That
 * listener maps the clicked view's id to index 0 (image) or 1 (template) and passes the index to
 * mDialogEventListener.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.utill.Utils;

public class RotateBehavior extends MenuBottomSheetBehavior {
	public RotateBehavior(Context context, View anchor) {
		super (context, anchor);
	}

	@Override
	public void setupView(View dialog) {
		super.setupView(dialog);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks are ignored when no event listener is set, and any view id other than
				// these two does nothing.
				if (mDialogEventListener != null) {
					switch (view.getId()) {
						case R.id.id_rotate_image:
							mDialogEventListener.onSelectItem(0);
							break;
						case R.id.id_rotate_template:
							mDialogEventListener.onSelectItem(1);
							break;
					}
				}
			}
		};

		ViewGroup rotateImage = (ViewGroup)dialog.findViewById(R.id.id_rotate_image);
		rotateImage.setContentDescription(Utils.getStringFormat(R.string.desc_button_focus, Utils.getString(R.string.desc_edit_rotate)));

		ViewGroup rotateAll = (ViewGroup)dialog.findViewById(R.id.id_rotate_template);
		rotateAll.setContentDescription(Utils.getStringFormat(R.string.desc_button_focus, Utils.getString(R.string.template_rotate)));

		rotateImage.setOnClickListener(clickListener);
		rotateAll.setOnClickListener(clickListener);
	}
}
