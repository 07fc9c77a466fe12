package com.elranex.minioa.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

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

                if (source instanceof Spanned && buffer.length() == end - start) {
                    SpannableString sp = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null,
                            sp, 0);
                    return sp;
                }
                else {
                    return buffer;
                }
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
