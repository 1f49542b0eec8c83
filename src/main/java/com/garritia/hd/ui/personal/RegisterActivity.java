/*
 * Runs a three-step sign-up. Step 1 takes a username and gender, step 2 a body photo chosen with
 * PhotoPickerIntent, and step 3 the account, the password and agreement consent. The step field,
 * set by showStep, decides which layout is visible, the title text, and what the next button and
 * both back actions do. On the last step validateInput checks every field, a progress dialog opens
 * and the photo is uploaded. uploadListener then sends the returned URL to HttpRequest.register
 * under request id 1011. registerListener stores the credentials, token and user, resumes push and
 * opens MainActivity, and step and imagePath survive recreation through the saved-state bundle.
 */
package com.garritia.hd.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.cache.FileCacheManager;
import com.garritia.hd.cache.RequestCacheManager;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.http.Result;
import com.garritia.hd.http.push.PushManager;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.ui.MainActivity;
import com.garritia.hd.ui.camera.PhotoPickerIntent;
import com.garritia.hd.ui.start.WebViewActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.UIUtils;

import java.io.File;

import org.json.JSONException;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Current step, 1 to 3. showStep writes it last, so the switch statements read the step now
	 * shown.
	 */
	private int step = 1;
	private RelativeLayout stepOneLayout;
	private RelativeLayout stepTwoLayout;
	private RelativeLayout stepThreeLayout;
	
	private ImageView avatarView;
	private TextView titleView2;
	/**
	 * Local path of the picked photo. It stays null until a pick returns, and it is checked before
	 * step 3 and again before the upload.
	 */
	private String imagePath;
	Button maleButton;
	private Button femaleButton;
	private TextView agreementView;
	private CheckBox agreeCheckBox;
	Dialog progressDialog;
	/**
	 * True when the screen is rebuilt from saved state; initContent then keeps the temp files.
	 */
	private boolean restoring;
	private FunClient.OnUpLoad uploadListener = new FunClient.OnUpLoad() {
        @Override
        public void onSuccess(String fileUrl) {
			// Gender is sent as 0 when the male button is selected and 1 otherwise. The texts are
			// read from the fields when the upload finishes, and id 1011 is the request that
			// onDestroy cancels.
			HttpRequest.register(1011, getAccountEdit().getText()
            		.toString(), getPasswordEdit().getText().toString(), getUsernameEdit()
            		.getText().toString(), maleButton.isSelected() ? 0 : 1,
            		fileUrl, registerListener);
        }

        @Override
        public void onError(String msg) {
            showToast("注册失败，请重试");
            DialogUtils.dismissDialog(progressDialog);
        }
    };
    
    FunClient.OnResponse registerListener = new FunClient.OnResponse() {

		@Override
		public void onResponse(int requestId, Result result) {

			try {
                if (result.isSuccess()) {
                    User user = JsonUtils.getInstance().parseObject(
                            result.getData().getString("user"), User.class);

                    Configuration.setAccount(getAccountEdit().getText().toString());
                    Configuration.setPassword(getPasswordEdit().getText().toString());
                    Configuration.setId(user.getUserId());
                    
                    // The session token is taken from the result's message, not from the data
                    // object.
                    Configuration.setToken(result.getMessage());

                    // Cached request results are cleared before the new user is stored.
                    RequestCacheManager.getInstance().clear();
                    UserManager.getInstance().setUser(user);
                    
                    PushManager.getInstance().resumePush();
                    
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    finish();
                } else {
                    showToast(result.getExtra());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("注册失败，请重试");
            } finally {
            	// The finally block closes the dialog after success, after a server refusal and
            	// after a parse failure alike.
            	DialogUtils.dismissDialog(progressDialog);
            }
		}

		@Override
		public void onError(int requestId, int errorCode) {
        	showToast("注册失败，请重试");
			DialogUtils.dismissDialog(progressDialog);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, ahead of any setup that the base class runs.
		restoring = savedInstanceState != null;
		// Window features must be requested before content is added, so both calls come before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
	}
    
    @Override
    protected void initContent() {
    	UIUtils.showKeyboardDelayed(this, getUsernameEdit());
    	showStep(step);
    	maleButton.setSelected(true);
    	// a restored screen keeps its chosen photo, which is one of these files
    	if (!restoring) FileCacheManager.getInstance().clearTempFiles();
    }

    @Override
    protected String getTitleText() {
        return "注册(1/3)";
    }
    
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }
    
    @Override
    protected void initViews() {
    	stepOneLayout = (RelativeLayout) findViewById(R.id.step1);
    	findViewById(R.id.btn_male).setOnClickListener(this);
    	findViewById(R.id.btn_female).setOnClickListener(this);
    	stepTwoLayout = (RelativeLayout) findViewById(R.id.step2);
    	avatarView = (ImageView) findViewById(R.id.iv_avatar);
    	titleView2 = (TextView) findViewById(R.id.tv_title2);
    	findViewById(R.id.btn_avatar).setOnClickListener(this);
    	findViewById(R.id.avatar_layout).setOnClickListener(this);
    	agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
    	agreementView = (TextView) findViewById(R.id.tv_agreement);
    	// Underlines the agreement text so it reads as a link.
    	agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    	agreementView.getPaint().setAntiAlias(true);
    	agreementView.setOnClickListener(this);
    	stepThreeLayout = (RelativeLayout) findViewById(R.id.step3);
    	maleButton = (Button) findViewById(R.id.btn_male);
    	femaleButton = (Button) findViewById(R.id.btn_female);
    	// Any insertion that is exactly one space or one newline is dropped, so typing "a b" gives
    	// "ab". Returning "" rejects the insertion, while null accepts it unchanged.
    	getUsernameEdit().getEditableText().setFilters(new InputFilter [] { new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start, int end, 
						Spanned dest, int dstart, int dend) {
					if (source.equals(" ") || source.toString().contentEquals("\n"))   
	                    return "";   
					return null;
				}
			} 
		}); 
    }
    
    /**
     * The view is looked up again on every call rather than cached in a field.
     */
    final EditText getUsernameEdit() {
    	return (EditText) findViewById(R.id.et_username);
    }
    
    final EditText getAccountEdit() {
    	return (EditText) findViewById(R.id.et_account);
    }
    
    final EditText getPasswordEdit() {
    	return (EditText) findViewById(R.id.et_password);
    }

    @Override
    protected void initData() {
    }
    
    @Override
    protected String getSubTitleText() {
        return "下一步";
    }
    
    private void showStep(int step) {
    	// For steps 1 to 3 exactly one layout is visible. Any other value hides all three and is
    	// still stored.
    	stepOneLayout.setVisibility(1 == step? View.VISIBLE : View.GONE);
    	stepTwoLayout.setVisibility(2 == step? View.VISIBLE : View.GONE);
    	stepThreeLayout.setVisibility(3 == step? View.VISIBLE : View.GONE);
    	
    	switch (step) {
		case 1:
			titleView.setText("注册(1/3)");
			subTitleView.setText("下一步");
			break;
		case 2:
			titleView.setText("注册(2/3)");
			subTitleView.setText("下一步");
			break;
		case 3:
			titleView.setText("注册(3/3)");
			subTitleView.setText("完成");
			// On step 3 the keyboard comes up on the account field.
			UIUtils.showKeyboardDelayed(this, getAccountEdit());
			break;
		default:
			break;
		}
    	
    	this.step = step;
    }
    
    @Override
    protected void onSubTitleClick() {
    	switch (step) {
		case 1:
			if (TextUtils.isEmpty(getUsernameEdit().getText().toString().trim())) {
	            showToast("请输入用户名");
			} else {
				UIUtils.hideKeyboard(this);
				showStep(2);
			}
			break;
		case 2:
			// A photo path is required to leave step 2.
			if (null == imagePath || imagePath.length() <= 0) {
	            showToast("还没有上传身材照哦");
			} else {
				showStep(3);
			}
			break;
		case 3:
			if (validateInput()) {
            	
				UIUtils.hideKeyboard(this);
	            progressDialog = DialogUtils.showMessageDialog(this, "正在注册...",
	                    false);
	            
	            // Sign-up starts with the photo upload; the register call is made only in
	            // uploadListener.onSuccess.
	            HttpRequest.uploadFile(uploadListener, imagePath);
            }
			break;
		default:
			break;
		}
    }
    
    /**
     * The checks run in order and stop at the first failure, which gets one toast. Lengths are
     * measured on the untrimmed text: the account must be 6 to 20 characters and the password 6 to
     * 16. For example, " abcde" has 6 characters and passes the account length check.
     */
    private boolean validateInput() {
        boolean valid = true;

        if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(getString(R.string.network_unavailable));
			valid = false;
		} else if (TextUtils.isEmpty(getUsernameEdit().getText().toString().trim())) {
            showToast("还没有设置用户名");
            valid = false;
        } else if (null == imagePath || imagePath.length() < 2) {
            showToast("还没有上传照片哦");
            valid = false;
        } else if (TextUtils.isEmpty(getAccountEdit().getText().toString().trim())) {
            showToast("账号不能为空");
            valid = false;
        } else if (TextUtils.isEmpty(getPasswordEdit().getText().toString().trim())) {
            showToast("密码不能为空");
            valid = false;
        } else if (getAccountEdit().getText().length() < 6
                || getAccountEdit().getText().length() > 20) {
            showToast(getString(R.string.account_length_tip));
            valid = false;
        } else if (getPasswordEdit().getText().length() < 6
                || getPasswordEdit().getText().length() > 16) {
            showToast(getString(R.string.password_length_tip));
            valid = false;
        } else if (!agreeCheckBox.isChecked()) {
			showToast("请先同意用户协议");
			valid = false;
		}

        return valid;
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
		case R.id.btn_male:
			maleButton.setSelected(true);
			femaleButton.setSelected(false);
			break;
		case R.id.btn_female:
			femaleButton.setSelected(true);
			maleButton.setSelected(false);
			break;
		case R.id.btn_avatar:
		case R.id.avatar_layout:
			// Asks for one photo with the camera allowed, and the result returns to
			// onActivityResult under code 65311.
			PhotoPickerIntent intent = new PhotoPickerIntent(this);
			intent.setShowCamera(true);
			intent.setPhotoCount(1);
			startActivityForResult(intent, 65311);
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(this, WebViewActivity.class));
			break;
		default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// The photo is updated only when a pick succeeds with this screen's request code.
		if (resultCode == RESULT_OK
				&& requestCode == 65311) {
			if (null != avatarView) {
				// The picker returns the chosen file under "photo_path". That file is shown in
				// avatarView and kept as imagePath.
				String path = data
						.getStringExtra("photo_path");
				ImageWrapper.showFileImage(this, avatarView, new File(path));
				imagePath = path;
			}
		}
    }
    
    @Override
    protected boolean isSwipeBackEnabled() {
    	return false;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Saved so a recreated screen comes back to the same step and photo.
    	outState.putInt("step", step);
    	outState.putString("imagePath", imagePath);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Falls back to step 1 if no step was saved.
    	step = savedInstanceState.getInt("step", 1);
    	imagePath = savedInstanceState.getString("imagePath");
    	super.onRestoreInstanceState(savedInstanceState);
    	// The saved step is shown again after super restores the field contents, because
    	// initContent has already shown step 1.
    	showStep(step);
    	if (imagePath != null) ImageWrapper.showFileImage(this, avatarView, new File(imagePath));
    }
    
    @Override
    public void onBackPressed() {
    	// Hardware back moves one step back, and only step 1 leaves the screen.
    	switch (step) {
		case 1:
			super.onBackPressed();
			break;
		case 2:
			showStep(1);
			break;
		case 3:
			showStep(2);
			break;
		default:
			break;
		}
    }
    
    @Override
    protected void onBackClick() {
    	switch (step) {
		case 1:
			// The title bar's back button on step 1 closes the screen directly.
			finish();
			break;
		case 2:
			showStep(1);
			break;
		case 3:
			showStep(2);
			break;
		default:
			break;
		}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancels the register request tagged 1011 if it is still pending when the screen is
    	// destroyed.
    	FunHttpManager.getInstance().cancelRequest(1011);
    }
}
