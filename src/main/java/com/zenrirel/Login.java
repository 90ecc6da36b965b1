/*
 * Runs phone verification. The user enters a country code and a number. The verify button, or the
 * call text view, starts VerifyPhoneAsycTask with "code-number" and an isCall flag that is true
 * only from the text view. The OTP is then sent with the device's stored unique id through
 * VerifyOTPAsycTask. updateUI, the UpdateUIContents callback, shows the OTP controls and locks the
 * number fields. When the stored verify flag is false at start, the OTP controls appear at once
 * with the saved number filled in.
 */
package com.zenrirel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrirel.Asynctask.VerifyOTPAsycTask;
import com.zenrirel.Asynctask.VerifyPhoneAsycTask;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.CheckInternetConnection;

@SuppressWarnings("deprecation")
public class Login extends ActionBarActivity implements VerifyPhoneAsycTask.UpdateUIContents, View.OnClickListener {

	private Button btn_Verify_Phone_Number, btn_Submit_Otp;
	private EditText etxt_Enter_Phone_Number, etxt_Enter_OTP, etxt_Enter_ISD_Number;
	/**
	 * Holds the last phone-verification task started by getOTP.
	 */
	private VerifyPhoneAsycTask verifyPhoneAsycTask = null;
	private AppSharedPreferences appSharedPreferences;
	private Toolbar toolbar;
	private TextView txt_Generate_OTP_Call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * Uses the focused view's window token; with no focused view it does nothing.
	 */
	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/*
	 * Initialize UI
	 */
	private void initView() {
		// get edit text of enter your phone number
		etxt_Enter_Phone_Number = (EditText) findViewById(R.id.etxt_Enter_Phone_Number);

		// get edit text of enter your otp
		etxt_Enter_OTP = (EditText) findViewById(R.id.etxt_Enter_OTP);

		// get button of verify your phone number
		btn_Verify_Phone_Number = (Button) findViewById(R.id.btn_Verify_Phone_Number);

		// get button of submit otp
		btn_Submit_Otp = (Button) findViewById(R.id.btn_Submit_Otp);

		// get the text view of generate OTP/ Call
		txt_Generate_OTP_Call = (TextView) findViewById(R.id.txt_Generate_OTP_Call);

		// get edit text of ISD number
		etxt_Enter_ISD_Number = (EditText) findViewById(R.id.etxt_Enter_ISD_Number);
		// Both number fields start editable; updateUI disables them once a number has been
		// submitted.
		etxt_Enter_ISD_Number.setEnabled(true);
		etxt_Enter_Phone_Number.setEnabled(true);

		// get tool bar
		toolbar = (Toolbar) findViewById(R.id.toolbar_Login);
		toolbar.setTitleTextColor(Color.WHITE);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		/*
		 * Change font styling of text view
		 */
		txt_Generate_OTP_Call.setText(Html.fromHtml(getString(R.string.txt_GET_OTP_CALl)));

		/*
		 * set on click listener button
		 */
		btn_Verify_Phone_Number.setOnClickListener(this);

		/*
		 * set on click listener button
		 */
		btn_Submit_Otp.setOnClickListener(this);

		/*
		 * set on click listener text view
		 */
		txt_Generate_OTP_Call.setOnClickListener(this);

		appSharedPreferences = AppSharedPreferences.getInstance();

		// A false verify flag sends the screen straight to the OTP stage.
		if (!appSharedPreferences.getISVerify(Login.this))
			changeUIVisibility();
	}

	/*
	 * change the visibility when verification done
	 */
	private void changeUIVisibility() {

		// Prefills only when a number is stored, in the same "code-number" form that getOTP
		// builds.
		if (appSharedPreferences.getMobileNumber(Login.this) != null & appSharedPreferences.getMobileNumber(Login.this).length() > 0) {
			getCorrectNumber(appSharedPreferences.getMobileNumber(Login.this));
		}

		// These controls are shown both on startup in the OTP stage and from updateUI.
		etxt_Enter_OTP.setVisibility(View.VISIBLE);
		btn_Verify_Phone_Number.setVisibility(View.VISIBLE);
		btn_Submit_Otp.setVisibility(View.VISIBLE);
		txt_Generate_OTP_Call.setVisibility(View.VISIBLE);

	}

	@Override
	public void updateUI() {

		changeUIVisibility();
		etxt_Enter_ISD_Number.setEnabled(false);
		etxt_Enter_Phone_Number.setEnabled(false);
	}

	@Override
	public void onClick(View v) {

		String Imei_No = "";
		CheckInternetConnection checkInternetConnection = null;
		switch (v.getId()) {

		case R.id.btn_Verify_Phone_Number:
			checkInternetConnection = new CheckInternetConnection(this);
			if (checkInternetConnection.isConnectingToInternet()) {
				getOTP(false);
			} else {
				Toast.makeText(Login.this, R.string.txt_NO_Internet, Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.btn_Submit_Otp:
			Imei_No = appSharedPreferences.getUNIQUEID(this);
			checkInternetConnection = new CheckInternetConnection(this);
			if (checkInternetConnection.isConnectingToInternet()) {
				// An empty OTP field shows a toast instead of starting the task.
				if (etxt_Enter_OTP.length() > 0) {
					// Sends the typed OTP together with the stored unique id read above.
					VerifyOTPAsycTask otpAsycTask = new VerifyOTPAsycTask(Login.this, Login.this, etxt_Enter_OTP.getText() + "", Imei_No);
					otpAsycTask.execute();
					hideKeyboard();
				} else {
					Toast.makeText(Login.this, R.string.txt_please_enter_valid_otp, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(Login.this, R.string.txt_NO_Internet, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.txt_Generate_OTP_Call:
			checkInternetConnection = new CheckInternetConnection(this);
			if (checkInternetConnection.isConnectingToInternet()) {
				getOTP(true);
			} else {
				Toast.makeText(Login.this, R.string.txt_NO_Internet, Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/*
	 * get OTP
	 */
	private void getOTP(boolean isCall) {

		// Four cases: both fields filled starts the task; a code with no number asks for the
		// number; a number with no code asks for the code; both empty shows the format hint.
		if (etxt_Enter_ISD_Number.length() > 0) {
			if (etxt_Enter_Phone_Number.length() > 0) {
				// For example, "966" and "5012345" become "966-5012345", the form that
				// getCorrectNumber later splits.
				verifyPhoneAsycTask = new VerifyPhoneAsycTask(Login.this, Login.this, etxt_Enter_ISD_Number.getText() + "" + "-"
						+ etxt_Enter_Phone_Number.getText() + "", isCall);
				verifyPhoneAsycTask.execute();
				hideKeyboard();
			} else {
				Toast.makeText(this, getResources().getString(R.string.txt_please_enter_a_valid_phone_number), Toast.LENGTH_SHORT).show();
			}

		}

		else if (etxt_Enter_ISD_Number.length() < 1 && etxt_Enter_Phone_Number.length() > 0) {
			Toast.makeText(this, getResources().getString(R.string.txt_please_enter_a_valid_country_code), Toast.LENGTH_SHORT).show();
		}

		else {
			Toast.makeText(Login.this, getResources().getString(R.string.txt_please_enter_a_valid_phone_number_in_966_99xxxx_format), Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void getCorrectNumber(String number) {

		String code = "", phone = "";

		if (number != null) {
			if (number.length() > 0) {
				// Expects a dash. The first part goes into the ISD field and the second into the
				// phone field, so "966-5012345" restores "966" and "5012345".
				String[] mobile = number.split("-");
				code = mobile[0];
				phone = mobile[1];
				etxt_Enter_ISD_Number.setText(code + "");
				etxt_Enter_Phone_Number.setText(phone + "");
			}
		}

	}

}
