package com.elranex.minioa.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class ApplyMessageEditActivity  extends MessageEditDialogActivity{

 
	
	@Override
	protected void iniView()
	{
		super.iniView();
		// The emoji filter runs after the length limit, so text already cut to MAX_LENGTH is then
		// stripped of emoji and '|' characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(MAX_LENGTH),getInputFilterProhibitEmoji()};
		messageET.setFilters(filters);
	}
	protected int getContentViewSrouceId()
	{
		return R.layout.activity_applymessagedialog;
	}
	
    private InputFilter getInputFilterProhibitEmoji() {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                StringBuffer buffer = new StringBuffer();

                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    // Both ASCII '|' and the full-width '｜' are removed, as well as emoji. Both
                    // halves of a surrogate pair count as emoji, so a surrogate-pair emoji is
                    // dropped whole.
                    if (!FuncUtil.getIsEmoji(codePoint) && codePoint != '|' && codePoint!= '｜' ) {
                        buffer.append(codePoint);
                    }
                }

                // When nothing was dropped, null keeps the source as is, so a styled paste keeps
                // its spans; else the buffer is returned without spans.
                return buffer.length() == end - start ? null : buffer;
            }
        };

        return filter;
    }
	 
	protected void save()
	{
		Intent i = new Intent();
		// The message is returned trimmed under the "value" key.
		i.putExtra("value", messageET.getText().toString().trim());
		setResult(RESULT_OK, i);
		finish();
	}
}
