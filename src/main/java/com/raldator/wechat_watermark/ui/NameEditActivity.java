/*
 * Screen for editing one short text and returning it to the caller. The caller passes an optional
 * title, starting text and character limit as intent extras. The input shows a live "count/limit"
 * label. Save returns the non-empty text under result code 174, and cancel closes the screen
 * without setting a result.
 */
package com.raldator.wechat_watermark.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldator.wechat_watermark.R;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import app.watermark.common.util.AppUtil;

public class NameEditActivity extends BFYBaseActivity {

    public ImageView screenView;
    public TextView cancelView;
    public TextView titleView;
    public EditText nameInput;
    public TextView countView;
    public TextView saveView;


    /**
     * The limit shown in the count label; when the "textSize" extra is nonzero, it replaces this
     * value and becomes the input's length filter.
     */
    public int maxLength = 10;

    @Override
    public int getBaseLayout() {
        return R.layout.activity_name_edit_we;
    }

    @Override
    public void initBaseView(Bundle savedInstanceState) {
        screenView = findViewById(R.id.iv_screen);
        cancelView = findViewById(R.id.tv_get_cancel);
        titleView = findViewById(R.id.tv_get_title);
        nameInput = findViewById(R.id.et_input_name);
        countView = findViewById(R.id.tv_count);
        saveView = findViewById(R.id.tv_get_save);

        AppUtil.setScreenBackground(this, screenView);
        AppUtil.applyPressEffect(cancelView);
        AppUtil.applyPressEffect(saveView);

        // Asks for the soft keyboard 100 ms after setup; if the input method service is missing,
        // the keyboard is simply not shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameInput.setFocusableInTouchMode(true);
                InputMethodManager inputManager = (InputMethodManager) nameInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(nameInput, 0);
                }
            }
        }, 100);

        if (getIntent() != null) {
            String editTitle = getIntent().getStringExtra("title");
            String contentText = getIntent().getStringExtra("text");//文本内容
            // "textSize" holds a maximum character count, not a font size; an absent extra reads
            // as 0 and keeps the default of 10.
            int textSize = getIntent().getIntExtra("textSize", 0);
            if (textSize != 0) {
                this.maxLength = textSize;
                // The filter is set before any starting text, so prefilled text is cut too: a
                // 12-character text with textSize 8 shows its first 8 characters and the label
                // "8/8".
                nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            if (editTitle != null && !editTitle.equals("")) {
                titleView.setText(editTitle);
            }
            if (contentText != null && !contentText.equals("")) {
                // This runs 500 ms later, after the setText below, so the cursor lands at the end
                // of the full prefilled text.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nameInput.requestFocus();//获取焦点
                        nameInput.setSelection(nameInput.getText().length());
                    }
                }, 500);
                nameInput.setText(contentText);
                // The count is set by hand here because the text watcher is only added afterwards
                // and does not see this setText.
                countView.setText(nameInput.getText().toString().length() + "/" + maxLength);
            }
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recounts the whole text on each change, e.g. "abc" with a limit of 10 shows
                // "3/10".
                countView.setText(nameInput.getText().toString().length() + "/" + maxLength);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newText = nameInput.getText().toString();
                // Only a fully empty text is rejected; text made only of spaces is returned as
                // entered.
                if (newText.equals("")) {
                    Toast.makeText(NameEditActivity.this, "请输入文字", Toast.LENGTH_LONG).show();
                } else {
                    Intent nameIntent = new Intent();
                    // setResult keeps a reference to this Intent, so the extra added on the next
                    // line still reaches the caller; callers must test for code 174, not
                    // RESULT_OK.
                    setResult(174, nameIntent);
                    nameIntent.putExtra("text", newText);
                    finish();
                }
            }
        });
    }


    @Override
    public void initAnylayerShow() {

    }

    @Override
    public void onPrepareCreate() {

    }
}
