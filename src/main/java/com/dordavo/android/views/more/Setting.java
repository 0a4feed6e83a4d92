/*
 * Lets the signed-in user edit their profile: nickname, signature, sex, age and birth date,
 * province and city, contact fields, a short profile text and two privacy check boxes. init binds
 * the views and listeners, works on a copy of the cached user info, fills the month and province
 * spinners, and then calls setProvinceIndex and initUserInfo, in that order, to load the stored
 * values. Spinner listeners chain together: picking a month rebuilds the day list, and picking a
 * province rebuilds the city list. The fields selectedMonth, selectedDay, selectedProvinceId and
 * selectedCityId hold the current choices. commit copies every field into userInfo, sends it from
 * a TimeConsumingDialog, and on an "ok" reply closes this screen.
 */
package com.dordavo.android.views.more;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dordavo.android.act.Base;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.CityHelper;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Setting extends Base {
	private static String TAG = "MoreSetting";

	private TextView etUserName = null;
	private EditText etSignature = null;
	private ImageView btnSex = null;

	private EditText etAge = null;
	private Spinner spMonth = null;
	private Spinner spDay = null;

	private Spinner spProvince;
	private Spinner spCity;
	private List<String> listProvince;
	private ArrayAdapter<String> adapterProvince;
	private ArrayAdapter<String> adapterCity;	
	private List<String> listCity;

	private EditText etEmail = null;
	private EditText etPhone = null;
	private EditText etPersonalProfile = null;
	private CheckBox cbOpenProfile = null;
	private CheckBox cbRefuseMessage = null;
	private Button btnModifyPassword = null;

	private Button btnCommit = null;

	private UserInfo userInfo;

	private ArrayAdapter<Integer> adapterMonth;
	private ArrayAdapter<Integer> adapterDay;

	/**
	 * Each selected value uses -1 for "nothing chosen"; commit saves selectedCityId as it stands,
	 * so -1 reaches the server when no city was picked.
	 */
	private int selectedMonth = -1;
	private int selectedDay = -1;
	private int selectedProvinceId = -1;
	private int selectedCityId = -1;

	private int selectedProvinceIndex = -1;
	private int selectedCityIndex = -1;

	/**
	 * One-shot flags: each is cleared on the first spinner callback it guards, so the stored value
	 * is restored once and later user picks are left alone.
	 */
	private boolean isInitCity = true;
	private boolean isInitCitySelection = true;
	private boolean isInitDay = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);
		init();
	}
	
	public void init() {
		etUserName = (TextView) this.findViewById(R.id.mr_et_username);
		etSignature = (EditText) this.findViewById(R.id.mr_et_signature);
		// Every editable text field shares one focus listener, which puts the cursor after the
		// existing text.
		etSignature.setOnFocusChangeListener(editTextOnFocusChange);
		btnSex = (ImageView) this.findViewById(R.id.mr_btn_sex);
		etAge = (EditText) this.findViewById(R.id.mr_et_age);
		etAge.setOnFocusChangeListener(editTextOnFocusChange);
		spMonth = (Spinner) this.findViewById(R.id.mr_sp_month);
		spDay = (Spinner) this.findViewById(R.id.mr_sp_day);
		spProvince = (Spinner) this.findViewById(R.id.mr_sp_province);
		spCity = (Spinner) this.findViewById(R.id.mr_sp_city);
		etEmail = (EditText) this.findViewById(R.id.mr_et_email);
		etEmail.setOnFocusChangeListener(editTextOnFocusChange);
		etPhone = (EditText) this.findViewById(R.id.mr_et_phone);
		etPhone.setOnFocusChangeListener(editTextOnFocusChange);
		etPersonalProfile = (EditText) this.findViewById(R.id.mr_et_personalprofile);
		etPersonalProfile.setOnFocusChangeListener(editTextOnFocusChange);
		etPersonalProfile.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns false even for Enter, so the key still reaches the field and may insert
				// a newline, which textWatcher then strips.
				if (keyCode == KeyEvent.KEYCODE_ENTER) //编辑框的回车键的keyCode是66
				{
					try {
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return false;
			}
		});
		
		etPersonalProfile.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;  
				// Only a real Enter key event is consumed; IME actions that arrive with a null
				// event fall through unhandled.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {  
					try {
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					handled = true;
				}  
               return handled;  
			}
		});
		
		cbOpenProfile = (CheckBox) this.findViewById(R.id.mr_cb_openprofile);
		cbRefuseMessage = (CheckBox) this.findViewById(R.id.mr_cb_refusemessage);
		btnModifyPassword = (Button) this.findViewById(R.id.mr_btn_modify_password);
		btnCommit = (Button) this.findViewById(R.id.mr_btn_commit);

		this.btnSex.setOnClickListener(btnSexOnClick);
		this.spMonth.setOnItemSelectedListener(this.spMonthOnItemSelected);
		this.spDay.setOnItemSelectedListener(this.spDayOnItemSelected);
		this.spProvince.setOnItemSelectedListener(this.spProviceOnItemSelected);
		this.spCity.setOnItemSelectedListener(this.spCityOnItemSelected);
		this.btnCommit.setOnClickListener(this.btnCommitOnClick);
		this.btnModifyPassword.setOnClickListener(btnModifyPasswordOnClick);

		// Edits go to a clone, so the cached user info stays unchanged until a successful commit
		// resets it through LoginBusiness.resetUserInfo.
		userInfo = LoginBusiness.getUserInfo().clone();
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		selectedCityId = userInfo.getLiveCityId();
		// Province ids are the city id with its last two digits dropped, since the int division
		// already truncates: city 1503 gives province 15, and a missing city (-1) gives 0.
		selectedProvinceId = (int) Math.floor(selectedCityId / 100);

		List<Integer> listMonth = new ArrayList<Integer>();
		for (int i = 1; i <= 12; i++) {
			listMonth.add(i);
		}
		adapterMonth = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, listMonth);

		this.listProvince = new ArrayList<String>();
		Iterator<String> iter = CityHelper.getProvince().keySet().iterator();

		while (iter.hasNext()) {
			listProvince.add(iter.next());
		}

		adapterProvince = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listProvince);

		// Default look only; initUserInfo switches it to match the stored sex.
		this.btnSex.setBackgroundResource(R.drawable.mr_btn_male);
		this.spProvince.setAdapter(adapterProvince);
		this.spMonth.setAdapter(adapterMonth);

		// Must run after spProvince has its adapter, because the lookup uses
		// adapterProvince.getPosition; the province listener then builds the city list from that
		// selection.
		this.setProvinceIndex();
		this.initUserInfo();

		// Added last, so the text set by initUserInfo does not go through the length and newline
		// checks.
		etPersonalProfile.addTextChangedListener(textWatcher);
	}

	private OnFocusChangeListener editTextOnFocusChange = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Moving the selection to the text length leaves the cursor at the end; for "abc", the
			// position is 3.
			if (hasFocus == true) {
				try {
					Editable etext = ((EditText) v).getText();
					int position = etext.length();
					Selection.setSelection(etext, position);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	private OnClickListener btnModifyPasswordOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new ModifyPassword(Setting.this, R.layout.mr_setting_modify_password);
		}
	};

	private OnClickListener btnCommitOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			commit();
		}
	};

	private OnClickListener btnSexOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sex id 1 toggles to 0, and any other value, 0 included, toggles to 1, with the
			// button image kept in step.
			if (userInfo.getSexId() == 1) {
				userInfo.setSexId(0);
				btnSex.setBackgroundResource(R.drawable.mr_btn_famale);
			} else {
				userInfo.setSexId(1);
				btnSex.setBackgroundResource(R.drawable.mr_btn_male);
			}

		}
	};

	private OnItemSelectedListener spMonthOnItemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The adapter holds Integers 1 to 12, so the item's text parses straight back to the
			// month number.
			selectedMonth = Integer.parseInt(((Adapter) parent.getAdapter()).getItem(position).toString());

			List<Integer> listDay = new ArrayList<Integer>();
			// Day list lengths by month: 31 for 1, 3, 5, 7, 8, 10 and 12, 28 for 2, and 30 for the
			// rest. Setting a new adapter drops the previous day selection.
			switch (selectedMonth) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				for (int i = 1; i <= 31; i++) {
					listDay.add(i);
				}
				break;
			case 2:
				for (int i = 1; i <= 28; i++) {
					listDay.add(i);
				}
				break;
			default:
				for (int i = 1; i <= 30; i++) {
					listDay.add(i);
				}
			}
			adapterDay = new ArrayAdapter<Integer>(Setting.this, android.R.layout.simple_spinner_item, listDay);
			spDay.setAdapter(adapterDay);
			// On the first month callback only, the stored day from initUserInfo is restored; for
			// a birthday on the 7th, index 6 is selected.
			if (isInitDay) {
				isInitDay = false;
				spDay.setSelection(selectedDay - 1);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemSelectedListener spDayOnItemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selectedDay = Integer.parseInt(((Adapter) parent.getAdapter()).getItem(position).toString());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemSelectedListener spProviceOnItemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Maps the province name shown at this position back to its id, then fills the city
			// spinner with that province's city names.
			selectedProvinceId = CityHelper.getProvince().get(((Adapter) parent.getAdapter()).getItem(position));
			listCity = new ArrayList<String>();
			Iterator<String> iter = CityHelper.getCity(selectedProvinceId).keySet().iterator();
			while (iter.hasNext()) {
				listCity.add(iter.next());
			}
			adapterCity = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, listCity);
			spCity.setAdapter(adapterCity);
			LogUtil.Verbose(TAG, "spProviceOnItemSelected selectedProvinceId:" + selectedProvinceId);
			// Only on the first province callback does setCityIndex run, because adapterCity
			// exists only after the lines above, and later province changes should not jump back
			// to the stored city.
			if (isInitCity) {
				isInitCity = false;
				setCityIndex();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// With no province, the city spinner gets an empty adapter so it cannot keep a city
			// from another province.
			selectedProvinceId = -1;
			adapterCity = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, new ArrayList<String>());
			spCity.setAdapter(adapterCity);
		}
	};

	private OnItemSelectedListener spCityOnItemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner's own first selection, on layout, is no choice of the user's: with no
			// stored city, selectedCityId stays -1 until the user picks one.
			if (isInitCitySelection) {
				isInitCitySelection = false;
				if (selectedCityId == -1) {
					return;
				}
			}
			// Looks the id up by city name inside the current province's map, so
			// selectedProvinceId must already match the spinner's province.
			selectedCityId = CityHelper.getCity(selectedProvinceId).get(((Adapter) parent.getAdapter()).getItem(position));
			LogUtil.Verbose(TAG, "spCityOnItemSelected selectedCityId:" + selectedCityId);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			selectedCityId = -1;
		}
	};

	private void commit() {
		userInfo.setUserNickName(etUserName.getText().toString());
		userInfo.setSignature(etSignature.getText().toString());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); // 格式化时间
		// Only the current year is used; the age and birth date are counted in whole calendar
		// years.
		int nowYear = Integer.parseInt(sdf.format(System.currentTimeMillis())); // 获取当前时间
		int year = nowYear;
		// An empty age field means the current year, which pairs with initUserInfo showing age 0
		// as an empty field. Any other text must parse as an int; an age of 30 gives a year 30
		// below the current one.
		if (TextUtils.isEmpty(String.valueOf(etAge.getText()).trim())) {
			year = nowYear;
		} else {
			int age = Integer.parseInt(etAge.getText().toString());
			year = nowYear - age;
		}

		// Builds text such as year-3-7 from the unpadded month and day; the "yyyy-MM-dd" parse
		// below still reads single digits.
		String strDate = new StringBuilder(String.valueOf(year)).append("-").append(selectedMonth).append("-")
				.append(selectedDay).toString();

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd"); // 格式化时间
		java.util.Date date = new Date(System.currentTimeMillis());
		// If parsing fails, date keeps the current time set above, so the birth time becomes
		// "now".
		try {
			date = sdf1.parse(strDate);
		} catch (Exception ex) {

		}
		userInfo.setBirthTime(date.getTime());

		userInfo.setLiveCityId(selectedCityId);
		userInfo.setEmail(etEmail.getText().toString());
		userInfo.setMobile(etPhone.getText().toString());
		userInfo.setDesc(etPersonalProfile.getText().toString());

		// The two boxes map in opposite ways: publish data is 1 when its box is checked, while
		// accept-message is 1 only when the refuse box is unchecked.
		userInfo.setPublishData(cbOpenProfile.isChecked() ? 1 : 0);
		userInfo.setAcceptMsg(cbRefuseMessage.isChecked() ? 0 : 1);
		
		new TimeConsumingDialog(Setting.this, "正在提交...请稍候", new TimeConsumingDialog.TimeConsumingCallBack() {
			// Carries the server reply from onExecute to onComplete; it stays "" when the call
			// throws, which counts as failure.
			String strResult = "";

			@Override
			public void onTimeOut(Bundle bundle) {

			}

			@Override
			public void onExecute(Bundle bundle) {
				try {
					strResult = new Interactive(Setting.this).modifyUserInfo(userInfo);
					if ("ok".equals(strResult)) {
						// Only after the server answers "ok" is the cached user info reset, so a
						// failed submit leaves the cache as it was.
						LoginBusiness.resetUserInfo();
					}
				} catch (Exception e) {
					LogUtil.Error(TAG, "modifyUserInfo:" + e.getMessage());
				}

			}

			@Override
			public void onComplete(Bundle bundle) {
				if ("ok".equals(strResult)) {
					Toast.makeText(Setting.this, R.string.mr_info_modify_personal_successful, Toast.LENGTH_SHORT).show();
					//关闭当前界面，返回上一界面
					try {
						// Closing pops the last child of the main middle panel and the last entry
						// of its index list together, which keeps the two in step.
						MainApplication.getMain().getMiddlePanel().removeViewAt(MainApplication.getMain().getMiddlePanel().getChildCount() - 1);
						MainApplication.getMain().getIndexs().remove(MainApplication.getMain().getIndexs().size() - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(Setting.this, R.string.mr_info_modify_personal_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}

	private void initUserInfo() {
		// Fields whose stored value is empty or the literal text "null" are left blank rather than
		// showing that text.
		if (!TextUtils.isEmpty(userInfo.getUserNickName()) && !"null".equals(userInfo.getUserNickName())) {
			this.etUserName.setText(userInfo.getUserNickName());
		}
		if (!TextUtils.isEmpty(userInfo.getSignature()) && !"null".equals(userInfo.getSignature())) {
			this.etSignature.setText(userInfo.getSignature());
		}
		if (userInfo.getSexId() == 1) {
			btnSex.setBackgroundResource(R.drawable.mr_btn_male);
		} else {
			btnSex.setBackgroundResource(R.drawable.mr_btn_famale);
		}

		// A birth time of 0 is epoch time, whose year usually differs from the current one, so age
		// is a whole-year difference.
		java.util.Date date = new Date(userInfo.getBirthTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); // 格式化时间
		int nowYear = Integer.parseInt(sdf.format(System.currentTimeMillis())); // 获取当前时间
		int year = Integer.parseInt(sdf.format(date));

		int age = nowYear - year;

		SimpleDateFormat sdf1 = new SimpleDateFormat("MM"); // 格式化时间
		selectedMonth = Integer.parseInt(sdf1.format(date));

		SimpleDateFormat sdf2 = new SimpleDateFormat("dd"); // 格式化时间
		selectedDay = Integer.parseInt(sdf2.format(date));

		// Age 0 is shown as an empty field, and commit reads that back as the current year.
		this.etAge.setText((age == 0) ? "" : String.valueOf(age));
		this.spMonth.setSelection(selectedMonth - 1);
		// The day spinner has no adapter yet, so spMonthOnItemSelected sets the day again through
		// isInitDay once the month list fires.
		this.spDay.setSelection(selectedDay - 1);
		if (!TextUtils.isEmpty(userInfo.getEmail()) && !"null".equals(userInfo.getEmail())) {
			this.etEmail.setText(userInfo.getEmail());
		}

		if (!TextUtils.isEmpty(userInfo.getMobile()) && !"null".equals(userInfo.getMobile())) {
			this.etPhone.setText(userInfo.getMobile());
		}
		if (!TextUtils.isEmpty(userInfo.getDesc()) && !"null".equals(userInfo.getDesc())) {
			this.etPersonalProfile.setText(userInfo.getDesc());
		}
		this.cbOpenProfile.setChecked(!(userInfo.getPublishData() == 0));
		// Each box is the reverse of commit: publish data 0 clears the first box, and
		// accept-message 1 clears the refuse box.
		this.cbRefuseMessage.setChecked(!(userInfo.getAcceptMsg() == 1));
	}

	private void setProvinceIndex() {
		// Without a stored city, no province is selected, and the spinner keeps the default
		// selection from its adapter.
		if (selectedCityId != -1) {
			String provinceName = "";
			// Reverse lookup of the province name by id; the first matching entry wins.
			Iterator<Map.Entry<String, Integer>> iter = CityHelper.getProvince().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (Integer.parseInt(entry.getValue().toString()) == selectedProvinceId) {
					provinceName = entry.getKey().toString();
					break;
				}
			}
			// getPosition returns -1 when the name is not in the adapter, and then the selection
			// is left unchanged.
			selectedProvinceIndex = adapterProvince.getPosition(provinceName);
			if (selectedProvinceIndex != -1) {
				spProvince.setSelection(selectedProvinceIndex);
			}
		}
	}

	private void setCityIndex() {
		if (selectedCityId != -1) {
			String cityName = "";
			// Same reverse lookup over the current province's cities; it must run after the
			// province listener has built adapterCity.
			Iterator<Map.Entry<String, Integer>> iter = CityHelper.getCity(selectedProvinceId).entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (Integer.parseInt(entry.getValue().toString()) == selectedCityId) {
					cityName = entry.getKey().toString();
					break;
				}
			}
			selectedCityIndex = adapterCity.getPosition(cityName);
			if (selectedCityIndex != -1) {
				spCity.setSelection(selectedCityIndex);
			}
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.v(TAG, "onTextChanged:" + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.v(TAG, "beforeTextChanged:" + s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.v(TAG, "afterTextChanged:" + s);
			// The profile text is limited to 139 characters. Longer text is cut back to the first
			// 139, the keyboard is hidden and a toast is shown. The setText call fires this
			// watcher again, but at 139 characters neither branch runs, so it does not loop.
			if (s.length() > 139) {
				try {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(etPersonalProfile.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					etPersonalProfile.setText(etPersonalProfile.getText().toString().subSequence(0, 139));
	                //editText.setText()会导致游标回到首位，而不会像enter()方法一样会移至结尾
	                etPersonalProfile.setSelection(etPersonalProfile.getText().length());
				    Toast.makeText(Setting.this, "输入字符数已达上限", Toast.LENGTH_SHORT).show();
				    return;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Any newline, whether typed or pasted, is removed and the keyboard is hidden, so
			// Enter works as "done". The setText call fires this watcher once more, with no
			// newline left.
			if (s.length() >= 1 && s.toString().indexOf('\n') >= 0) {
				Log.v(TAG, "onTextChanged:enter");
				try {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(etPersonalProfile.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					String newStr = s.toString().replace("\n", "");
	                etPersonalProfile.setText(newStr);
	                //editText.setText()会导致游标回到首位，而不会像enter()方法一样会移至结尾
	                etPersonalProfile.setSelection(newStr.length());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every field shares one window, so the username view's token is enough to hide the
		// keyboard for any field that has focus.
		imm.hideSoftInputFromWindow(etUserName.getWindowToken(),0);
	}
	
}
