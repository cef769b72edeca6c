/*
 * Runs an expert search for the "searchtext" intent extra and lists the results. init builds the
 * adapter over mlist and requests page 1. The response callback clears mlist on page 1, appends
 * the parsed resData items, toasts when the list is still empty, and posts message 17 so the
 * handler refreshes the adapter. Because the adapter shares mlist, these in-place changes show up
 * after that refresh. The back button closes the activity.
 */
package com.nornetra.ejy.expert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.ExpertSearchItem;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.NewsForumUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitle;

	private ListView listView;
	/**
	 * Shared with the adapter, so it is changed in place and never reassigned after init.
	 */
	private List<ExpertSearchItem> mlist;

	private String content="";
	private int currPages=1;//当前的搜索页面
	private SearchAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
		
	}

	@Override
	public void init() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		
		listView = (ListView) findViewById(R.id.listview);
		mlist = new ArrayList<ExpertSearchItem>();
		adapter = new SearchAdapter(this, mlist);
		
		listView.setAdapter(adapter);
		
		content = getIntent().getStringExtra("searchtext");
		mTitle.setText("搜索专家");
		
		currPages=1;
		// Always starts from the first page, which clears any earlier results when the response
		// arrives.
		getSearchMessage(content,currPages);
		//绑定返回按钮
		findViewById(R.id.btn_left).setOnClickListener(this);
		
		//设置单击事件
		listView.setOnItemClickListener(this);
	}
	
	
	private void getSearchMessage(String content,final int pages){
		NewsForumUtils.getInstance().getBrandContent(this,content, pages, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a failed request only a toast is shown; the list keeps its current rows.
				showShortToast("网络服务异常！");
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					
					if(jsonObj !=null ){
						// getString throws when resCode is missing, and the catch below only
						// prints the error, so the list stays unchanged.
						String resCode=jsonObj.getString("resCode");
						if("0".equals(resCode)){
							//如果是加载更多，则不能清空列表的数据，否则清空
							if(pages==1){
								mlist.clear();
							}
							// optJSONArray gives null when resData is absent or not an array, and
							// then nothing is appended.
							JSONArray jsonArr = jsonObj.optJSONArray("resData");
							if(jsonArr != null){
								Type type = new TypeToken<ArrayList<ExpertSearchItem>>(){}.getType();
								ArrayList<ExpertSearchItem> list = (ArrayList<ExpertSearchItem>) GsonUtils.parseJSONArray(jsonArr.toString(), type);
								mlist.addAll(list);
							}
							
							// Checks the whole list, so on a later page the toast appears only if
							// every page so far was empty.
							if(mlist.isEmpty()){
								showShortToast("没有搜索结果！");
							}
							handler.sendMessage(handler	.obtainMessage(17));
						}else{
							// Message 51 falls into the handler's default branch and changes
							// nothing.
							handler.sendMessage(handler.obtainMessage(51));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Redraws the rows from mlist after the callback has changed it.
			case 17:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions match mlist indices because the adapter displays this same list.
		ExpertSearchItem expertSearchItem = mlist.get(position);
		if ("2".equals(expertSearchItem.iszx) || !"4".equals(expertSearchItem.iszx)) {
		}
	}
	
}
