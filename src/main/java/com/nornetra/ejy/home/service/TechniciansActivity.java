/*
 * Shows a two-level brand list the user can browse, plus a search box that hands its text to
 * another screen. init wires the views and requests the top level with pid "0" and position -1;
 * getBrandModel parses each response into groupList for the top level or into chlidtreeMap under a
 * group's position, then posts message 17 to handler. The adapter reads both collections directly,
 * so each change must be followed by notifyDataSetChanged, which the handler does. On the first 17
 * the handler loads and expands group 0; later group clicks load that group's children, and
 * expanding a group collapses the others.
 */
package com.nornetra.ejy.home.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.expert.ExpandAdapter_Forum;
import com.nornetra.ejy.expert.SearchMessageActivity;
import com.nornetra.ejy.model.ExpertBrand;
import com.nornetra.ejy.utils.NewsForumUtils;
import com.nornetra.ejy.utils.VolleyListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TechniciansActivity extends BaseActivity {

	private EditText edtSearch;
	private ExpandableListView mListView;
	private ExpandAdapter_Forum adapter;
	/**
	 * Top-level brands, shared by reference with the adapter, so filling or clearing it changes
	 * what the list shows after the next notify.
	 */
	private List<ExpertBrand> groupList = new ArrayList<ExpertBrand>();
	/**
	 * Children per group, keyed by the group's position in groupList rather than by brand id, and
	 * filled as groups are loaded.
	 */
	private TreeMap<Integer, List<ExpertBrand>> chlidtreeMap = new TreeMap<Integer, List<ExpertBrand>>();
	/**
	 * Lets the handler auto-load and expand the first group only on the first message 17.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technicians);
		init();
	}
	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		mListView = (ExpandableListView) findViewById(R.id.listView);
		// The adapter gets the same list and map instances that getBrandModel later mutates in
		// place; replacing them with new objects would leave the adapter showing stale data.
		adapter = new ExpandAdapter_Forum(this, groupList, chlidtreeMap);
		mListView.setAdapter(adapter);
		mListView.setCacheColorHint(0);
		mListView.setGroupIndicator(null);
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only search and go actions are consumed; returning false for other actions keeps
				// the editor's default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
					flag = true;
					// Text is trimmed first, so input of only spaces counts as empty and shows a
					// toast instead of opening the search screen.
					String search = edtSearch.getText().toString().trim();
					if (!TextUtils.isEmpty(search)) {
						Intent intent = new Intent(TechniciansActivity.this, SearchMessageActivity.class);
						intent.putExtra("searchtext", search);
						startActivity(intent);
					} else {
						showShortToast("搜索内容不能为空");
					}
				}
				return flag;
			}
		});
		// The search button repeats the editor-action logic for users who tap instead of using the
		// keyboard action.
		findViewById(R.id.btnSearch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String search = edtSearch.getText().toString().trim();
				if (!TextUtils.isEmpty(search)) {
					Intent intent = new Intent(TechniciansActivity.this, SearchMessageActivity.class);
					intent.putExtra("searchtext", search);
					startActivity(intent);
				} else {
					showShortToast("搜索内容不能为空");
				}
			}
		});
		
		mListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				Intent intent = new Intent(TechniciansActivity.this, SpecialTopicDiscussionActivity.class);
				// The cast means an ExpertBrand must be Serializable to go into the extra;
				// otherwise the click throws ClassCastException.
				intent.putExtra("brand", (Serializable) chlidtreeMap.get(groupPosition).get(childPosition));
				startActivity(intent);
				
				return true;
			}
		});
		mListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Each group click requests its children again, even if loaded before, and a
				// successful response replaces that group's map entry.
				ExpertBrand expertBrand = groupList.get(groupPosition);
				if (expertBrand != null) {
					getBrandModel(expertBrand.id, groupPosition);
				}
				
				// Returning false leaves expanding and collapsing to the list view itself.
				return false;
			}
		});
		mListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every group except the one just expanded, so at most one stays open.
				int count = mListView.getExpandableListAdapter().getGroupCount();    
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                    	mListView.collapseGroup(i);
                    }
                }
			}
		});
		// Root request: pid "0" selects the top-level branch in getBrandModel, and -1 marks that
		// there is no group to attach children to.
		getBrandModel("0", -1);
	}
	
	/**
	 * Requests brands under pid and routes the result by pid: "0" rebuilds groupList, any other
	 * value becomes the child list of groupPosition; responses whose resCode is not "0" are
	 * ignored without a message.
	 */
	private void getBrandModel(String pid, int groupPosition) {
		NewsForumUtils.getInstance().getBrandModel(TechniciansActivity.this, pid, new VolleyListener() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					String resCode = jsonObj.getString("resCode");
					if ("0".equals(resCode)) {
						if ("0".equals(pid)) {
							// The old groups are cleared before the array is checked, so a missing
							// or empty array leaves groupList empty and posts no message.
							groupList.clear();
							
							if (jsonObj.has("resData")) {
								JSONArray arr = jsonObj.optJSONArray("resData");
								if (arr == null || arr.length() < 1) {
									return;
								}
								for (int i = 0; i < arr.length(); i++) {
									// Each element becomes an ExpertBrand from fifteen string
									// fields; optString returns a default instead of throwing for
									// absent keys, while a non-object element gives a null from
									// optJSONObject whose NullPointerException lands in the catch
									// below.
									groupList.add(new ExpertBrand(arr.optJSONObject(i).optString("id"), arr.optJSONObject(i).optString("sortno"), arr
											.optJSONObject(i).optString("modelname"), arr.optJSONObject(i).optString("cardcount"), arr.optJSONObject(i).optString(
											"updator"), arr.optJSONObject(i).optString("userid"), arr.optJSONObject(i).optString("state"), arr.optJSONObject(i)
											.optString("createdate"), arr.optJSONObject(i).optString("pid"), arr.optJSONObject(i).optString("updatedate"), arr
											.optJSONObject(i).optString("creator"), arr.optJSONObject(i).optString("hasbk"), arr.optJSONObject(i).optString(
											"modelimg"), arr.optJSONObject(i).optString("phone"), arr.optJSONObject(i).optString("name")));
								}
							}
							if (!groupList.isEmpty()) {
								handler.sendEmptyMessage(17);
							}
						} else {
							// -1 means the call is not tied to a group; nothing is stored then,
							// but message 17 is still posted.
							if (groupPosition != -1) {
								if (jsonObj.has("resData")) {
									JSONArray arr = jsonObj.optJSONArray("resData");
									if (arr == null || arr.length() < 1) {
										return;
									}
									List<ExpertBrand> list = new ArrayList<ExpertBrand>();
									for (int i = 0; i < arr.length(); i++) {
										list.add(new ExpertBrand(arr.optJSONObject(i).optString("id"), arr.optJSONObject(i).optString("sortno"),
												arr.optJSONObject(i).optString("modelname"), arr.optJSONObject(i).optString("cardcount"), arr.optJSONObject(i)
														.optString("updator"), arr.optJSONObject(i).optString("userid"), arr.optJSONObject(i).optString("state"),
												arr.optJSONObject(i).optString("createdate"), arr.optJSONObject(i).optString("pid"), arr.optJSONObject(i)
														.optString("updatedate"), arr.optJSONObject(i).optString("creator"),
												arr.optJSONObject(i).optString("hasbk"), arr.optJSONObject(i).optString("modelimg"),
												arr.optJSONObject(i).optString("phone"), arr.optJSONObject(i).optString("name")));
									}
									// Stored under the group position, replacing any earlier
									// children of that group.
									chlidtreeMap.put(groupPosition, list);
								}
							}
							// Posted also when resData is absent, but not when the array is empty,
							// since that path returns early.
							handler.sendEmptyMessage(17);
						}
					}
				} catch (Exception e) {
					// Any parse failure, including a missing resCode for getString, refreshes the
					// list with the data it already holds and shows a toast.
					e.printStackTrace();
					handler.sendEmptyMessage(34);
					showShortToast("数据解析失败");
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	/**
	 * Runs list refreshes on the thread that created the activity; 17 means new data arrived, 34 a
	 * parse failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				adapter.notifyDataSetChanged();
				// groupList.get(0) needs a non-empty list; the root branch posts 17 only when
				// groupList has at least one element.
				if (isFirst) {
					isFirst = false;
					ExpertBrand expertBrand = groupList.get(0);
					if (expertBrand != null) {
						// Loads the children of group 0; that response posts another 17, which
						// skips this block because isFirst is now false.
						getBrandModel(expertBrand.id, 0);
						for (int i = 0; i < mListView.getCount(); i++) {
							// Expands group 0, which also fires the expand listener that collapses
							// all other groups.
							mListView.expandGroup(0);
						}
					}
				}
				break;
			case 34:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
}
