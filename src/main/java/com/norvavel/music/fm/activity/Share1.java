/*
 * Sends an editable, prefilled SMS to the phone numbers the user ticks. onCreate reads every phone
 * row once into contacts as name and number pairs. ContactAdapter shows them with checkboxes whose
 * state lives in checked as list positions. The send button texts each checked position's number
 * and then closes the screen.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.ToolUnits;
import com.norvavel.music.fm.widget.MyToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 短信分享: a fan club of the artist in "artistNameShare", sent by SMS to the contacts ticked.
 */
public class Share1 extends Activity {
	/**
	 * Each entry is {display name, number}. The query reads phone rows, so a contact with two
	 * numbers appears twice.
	 */
	private List<String[]> contacts = new ArrayList<String[]>();
	/**
	 * Positions into contacts rather than views are stored, so ticks survive row recycling and
	 * scrolling.
	 */
	private Set<Integer> checked = new HashSet<Integer>();
	private EditText etInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_share1);
		((TextView) findViewById(R.id.tv_title)).setText("短信分享");
		findViewById(R.id.rl_player).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etInput = (EditText) findViewById(R.id.et_share_input);
		etInput.setText("我加入了" + getIntent().getStringExtra("artistNameShare") + "的粉丝团，一起来听歌吧！");
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contacts.add(new String[] { cursor.getString(0), cursor.getString(1) });
			}
			cursor.close();
		}
		// The no-contacts tip shows when the query gave no cursor or no rows.
		findViewById(R.id.tv_nocontact_tip).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
		((ListView) findViewById(R.id.lv_share_listview)).setAdapter(new ContactAdapter());
		findViewById(R.id.btn_share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing ticked, only a toast appears and the screen stays open.
				if (checked.isEmpty()) {
					MyToast.makeText(Share1.this, "请选择联系人", Toast.LENGTH_SHORT).show();
					return;
				}
				// One SMS goes to each ticked number, all with the text as edited at the moment of
				// the tap. The order follows the HashSet, not the list.
				for (int i : checked) {
					ToolUnits.sendSmsMsg(Share1.this, contacts.get(i)[1], etInput.getText().toString());
				}
				MyToast.makeText(Share1.this, "已发送", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Share1.this).inflate(R.layout.fm_share1_adapter, null);
			}
			((TextView) convertView.findViewById(R.id.tv_share_adapter_name)).setText(contacts.get(position)[0]);
			((TextView) convertView.findViewById(R.id.tv_share_adapter_phone)).setText(contacts.get(position)[1]);
			CheckBox ck = (CheckBox) convertView.findViewById(R.id.ck_share_adapter);
			// A recycled row still carries the listener of its previous position. Setting the
			// state with that listener attached would add or remove the wrong position in checked,
			// so it is cleared first.
			ck.setOnCheckedChangeListener(null);
			ck.setChecked(checked.contains(position));
			ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					if (isChecked) {
						checked.add(position);
					} else {
						// On a Set the int is boxed, so this removes the value position, not an
						// element at an index.
						checked.remove(position);
					}
				}
			});
			return convertView;
		}
	}
}
