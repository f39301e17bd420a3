/*
 * The phone number entry step of registration. The field is prefilled from the stored user info,
 * and a clear icon shows while it holds text. Next requires the agreement box to be checked,
 * strips all whitespace from the number and checks it against the mobile number pattern. It then
 * shows a confirmation dialog with the +86 prefix, and confirming starts IdentifyNumPage for a
 * result. If that page returns RESULT_OK, this activity passes RESULT_OK on to its own caller and
 * closes.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.DialogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号输入界面
 *
 */
public class RegisterActivity extends Activity{

    public ImageView ivClear;
    public Button btnNext;
    public CheckBox cbAgree;
    public RelativeLayout rlAgree;
    public ImageButton ibtnBack;
    public TextView tvNavigateName;
    public TextView tv_agreement;
    public TextView tvCountryCode;
    public EditText etPhoneNum;

    public UserInfo userInfo;

    /**
     * The last number handled; it is overwritten by the prefill, by each Next click and again when
     * the dialog is confirmed.
     */
    String phone = "";
    //发送验证码界面返回code，当code为resultok，则关闭layout；当code为resultcancle，则什么也不做
    private final int Register_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_register);
        setupView();
    }

    private void setupView(){
        ibtnBack = (ImageButton)findViewById(R.id.btn_navibar_left);
        ibtnBack.setOnClickListener(btnClickListener);

        tvNavigateName = (TextView)findViewById(R.id.txt_navibar_title);
        tvNavigateName.setText(CommonUtils.getStringByResId(R.string.title_register));

        tv_agreement = (TextView)findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(btnClickListener);

        btnNext = (Button)findViewById(R.id.btn_next);
        btnNext.setOnClickListener(btnClickListener);

        tvCountryCode = (TextView)findViewById(R.id.tv_country_code);

        ivClear = (ImageView)findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(btnClickListener);

        rlAgree = (RelativeLayout)findViewById(R.id.rl_agree);
        rlAgree.setOnClickListener(btnClickListener);

        cbAgree = (CheckBox)findViewById(R.id.cb_agree);
        cbAgree.setChecked(true);

        etPhoneNum = (EditText)findViewById(R.id.et_write_phone);

        // The new UserInfo is replaced at once by the stored one, which may be null. The field is
        // prefilled only when there is a non-empty stored number.
        userInfo = new UserInfo();
        userInfo = UserData.getInstance().getUser_info();
        if (userInfo != null){
            phone = userInfo.phoneNumber;
            if(!TextUtils.isEmpty(phone)){
                etPhoneNum.setText(phone);
            }
        }

        // The watcher is attached after the prefill, so the prefill does not fire it; that is why
        // the clear icon is also set just below.
        etPhoneNum.addTextChangedListener(register_phone_text_watcher);

        // btnNext is enabled only here, when prefilled text exists; the watcher changes only the
        // clear icon.
        if (etPhoneNum.getText().length()>0){
            btnNext.setEnabled(true);
            ivClear.setVisibility(View.VISIBLE);
        }
    }

    private TextWatcher register_phone_text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is visible whenever the field has at least one character.
            if (s.length()>0){
                ivClear.setVisibility(View.VISIBLE);
            }else{
                ivClear.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            int tag = v.getId();
            switch (tag) {
                case R.id.btn_navibar_left: {
                    finish();
                    break;
                }
                case R.id.tv_agreement: {
                    Intent intent = new Intent(RegisterActivity.this,ProtocolActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.iv_clear: {
                    etPhoneNum.setText("");
                    break;
                }
                case R.id.btn_next: {
                    if (cbAgree.isChecked()){
                        // "\\s*" removes every whitespace character, so "138 0013 8000" becomes
                        // "13800138000" before validation.
                        phone = etPhoneNum.getText().toString().trim().replaceAll("\\s*","");
                        checkPhoneNum(phone);

                    }else{
                        Toast.makeText(getApplicationContext(),"请同意《用户协议》",Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                case R.id.rl_agree:{
                    // Tapping the row toggles the checkbox, so the whole row acts as the agreement
                    // control.
                    if (cbAgree.isChecked()){
                        cbAgree.setChecked(false);
                    }else{
                        cbAgree.setChecked(true);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 每4位用空格分割
     */
    private String splitPhoneNum(String phone) {
        // Reverses the string, so that spaces counted from the end split it into groups of 4
        // ending at the last digit, then reverses it back.
        StringBuilder builder = new StringBuilder(phone);
        builder.reverse();
        // len keeps the original length, and the step is 5 to allow for each space already
        // inserted. For "13800138000", spaces go in at 4 and 9 of "00083100831", which gives "138
        // 0013 8000".
        for (int i = 4, len = builder.length(); i < len; i += 5) {
            builder.insert(i, ' ');
        }
        builder.reverse();
        return builder.toString();
    }

    private void checkPhoneNum(String phone){
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
        } else {
            // Requires the whole string to be 11 digits, starting with 1, then 3, 5 or 8.
            // "13800138000" passes; "12800138000" and the 10-digit "1380013800" fail.
            String rule = "[1][358]\\d{9}";
            Pattern p = Pattern.compile(rule);
            Matcher m = p.matcher(phone);
            if (!m.matches()){
                Toast.makeText(getApplicationContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            }else{
                showDialog(phone);
            }
        }
    }

    private void afterVerificationCodeRequested() {
        // Reads the field again instead of using the dialog's argument, applying the same
        // whitespace stripping.
        phone = etPhoneNum.getText().toString().trim().replaceAll("\\s*", "");

        Intent intent = new Intent(this, IdentifyNumPage.class);
        intent.putExtra("phone", phone);
        // Passes this activity's own launch intent on to the next page as an extra.
        intent.putExtra("intent", getIntent());
        startActivityForResult(intent,Register_REQUEST_CODE);
    }

    private void showDialog(String phone){
        // The message ends with "+86 " and the number. Confirming starts the code page and then
        // dismisses the dialog; cancel has no listener.
        DialogUtils.showDialog(this, getString(R.string.send_msg_dialog_title),
                getString(R.string.send_msg_dialog_make_sure_mobile_detail) + "+86" + " " + phone,
                getString(R.string.send_msg_dialog_ok), getString(R.string.send_msg_dialog_cancel), new View.OnClickListener() {

                    public void onClick(View v) {
                        afterVerificationCodeRequested();
                        DialogUtils.dismissDialog();
                    }
                }, null);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of back finishes the activity. The method returns false for every key,
        // so no key is reported as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK causes any action: it is passed on to this activity's caller and the
        // screen closes. Any other result leaves the page open.
        switch (resultCode){
            case RESULT_OK:
                setResult(RESULT_OK);
                finish();
        }
    }
}
