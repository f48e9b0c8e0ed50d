/*
 * Lists the province entries read from res/raw/cities.txt, narrows them as text is typed, and
 * returns the one tapped. readCities builds the cities list once in initData. filter then copies
 * the matching entries into a fresh list for the adapter on each text change. Tapping an entry
 * stores it as the application's work city before the result is set, so the shared state changes
 * even if the caller ignores the result.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ListAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.entities.City;
import com.belmemex.paoke.entities.WorkCityInfo;
import com.belmemex.paoke.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 选择城市: the provinces of res/raw/cities.txt (the unit the app's work city and tasks' cities are
 * in), filtered by what is typed. The chosen City (parent -1) becomes the work city, chosen by hand,
 * and goes back under "home.to.city.selected.activity.city.key", which brings the current city's name.
 */
public class CitySelectActivity extends TitleActivity implements TextWatcher, AdapterView.OnItemClickListener {
	/** every entry, its id being its index */
	private final ArrayList<City> cities = new ArrayList<City>();
	private EditText mEditSearch;
	private TextView tvCurrent;
	private ListView mListView;
	private ListAdapter<City> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		setTitle(R.string.select_city);
		initViews();
		initSetting();
		initListener();
		initData();
	}

	@Override
	protected void initViews() {
		mEditSearch = (EditText) findViewById(R.id.edit_view_city_select_list_item_search);
		tvCurrent = (TextView) findViewById(R.id.tv_activity_city_select_current);
		mListView = (ListView) findViewById(R.id.lv_activity_city_select_list);
	}

	@Override
	protected void initSetting() {
		// The adapter is created with null data and filled by filter("") in initData. Rows reuse
		// convertView, and simple_list_item_1 inflates a TextView, so the cast holds.
		mAdapter = new ListAdapter<City>(null, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutinfInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
				}
				((TextView) convertView).setText(getItem(position).getName());
				return convertView;
			}
		};
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		mEditSearch.addTextChangedListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		String current = getIntent().getStringExtra(Constent.IntentKey.HOME_TO_CITY_SELECTED_ACTIVITY_CITY_KEY);
		// current_city is a format string. A missing extra shows the unknown label in place of the
		// name.
		tvCurrent.setText(getString(R.string.current_city, current == null ? getString(R.string.unknown) : current));
		readCities();
		// It is called with an empty key, so every entry is listed before anything is typed.
		filter("");
	}

	/**
	 * One entry for each province.
	 */
	private void readCities() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.cities), "UTF-8"));
			String provinceName = null;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Lines are trimmed and split on commas. Only lines that do not start with '#' and
				// have exactly two fields count; the first field is the province.
				String[] parts = line.trim().split(",");
				if (line.startsWith("#") || parts.length != 2) {
					continue;
				}
				// Only a change of province adds an entry, so the file must keep each province's
				// lines together. For example, "P,x", "P,y", "Q,z" gives P with id 0 and Q with id
				// 1, but a later "P,w" would add P a second time with id 2.
				if (!parts[0].equals(provinceName)) {
					provinceName = parts[0];
					// The id is the list size before the add, so ids run 0, 1, 2 in file order and
					// match each entry's index. The parent is always -1.
					cities.add(new City(cities.size(), provinceName, -1));
				}
			}
			reader.close();
		} catch (IOException e) {
			// On a read error, the entries read so far are kept and the list is simply shorter.
			Log.e(TAG, e);
		}
	}

	/**
	 * Shows the entries whose name holds key.
	 */
	private void filter(String key) {
		ArrayList<City> shown = new ArrayList<City>();
		for (City city : cities) {
			// contains is case-sensitive and matches anywhere in the name. The key is the trimmed
			// text from afterTextChanged.
			if (city.getName().contains(key)) {
				shown.add(city);
			}
		}
		mAdapter.setData(shown);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		City city = mAdapter.getItem(position);
		WorkCityInfo info = new WorkCityInfo();
		info.isAutoCity = false;
		info.city = city;
		PaokeApplication.setWorkCity(info);
		setResult(RESULT_OK, new Intent().putExtra(Constent.IntentKey.HOME_TO_CITY_SELECTED_ACTIVITY_CITY_KEY, city));
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit refilters from the full cities list, so deleting characters widens the result
		// again.
		filter(s.toString().trim());
	}
}
