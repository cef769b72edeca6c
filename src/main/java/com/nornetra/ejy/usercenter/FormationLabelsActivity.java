/*
 * Lets the user pick at most three tags from a full tag list, using the two lists passed in the
 * intent extras "formatTypes" and "allFormatTypes". The top list is in delete mode and shows the
 * current picks. Tapping a tag in the full list adds it, replacing any pick with the same id.
 * Tapping a pick removes it. Confirm returns the edited list with result code 1018, and back
 * closes without setting a result.
 */
package com.nornetra.ejy.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.Tag;
import com.nornetra.ejy.widget.TagListView;
import com.nornetra.ejy.widget.TagView;

import java.util.ArrayList;

public class FormationLabelsActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tvTitle,mBtnSubmit;
	private TagListView mTagListView;
	private TagListView mTagListViewAll;
	/**
	 * Picks that both tag listeners change in place and that confirm returns; the code assumes the
	 * caller always supplies this extra.
	 */
	private ArrayList<Tag> formatTypes;
	private ArrayList<Tag> allFormatTypes;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_formation_labels);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		tvTitle=(TextView) findViewById(R.id.tv_title);
		mBtnSubmit=(TextView) findViewById(R.id.btn_right);
		mTagListView=(TagListView) findViewById(R.id.tagview1);
		mTagListView.setDeleteMode(true);
		mTagListViewAll=(TagListView) findViewById(R.id.tagview2);
		tvTitle.setText("选择标签");
		mBtnSubmit.setText("确认");
		mBtnSubmit.setVisibility(View.VISIBLE);
		formatTypes	=(ArrayList<Tag>) getIntent().getSerializableExtra("formatTypes");
		allFormatTypes=(ArrayList<Tag>) getIntent().getSerializableExtra("allFormatTypes");
		mTagListView.setTags(formatTypes);
		mTagListViewAll.setTags(allFormatTypes);
		findViewById(R.id.btn_left).setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mTagListViewAll.setOnTagClickListener(new TagListView.OnTagClickListener() {
			
			@Override
			public void onTagClick(TagView view, Tag tag) {
				// The limit is checked before duplicates are removed, so with three picks even
				// re-tapping a picked tag only shows the toast. With two picks, a tag whose id
				// matches one of them is removed and then added again, so the count stays at two.
				if(formatTypes.size()<3){
					int id=tag.getId();
					for(int i=0;i<formatTypes.size();i++){
						if(id==formatTypes.get(i).getId()){//判断重复标签
							formatTypes.remove(i);
						}
					}
					formatTypes.add(tag);
					mTagListView.setTags(formatTypes);
				}else{
					showShortToast("最多添加3个分类！");
				}
			}
		});
		mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
			
			@Override
			public void onTagClick(TagView view, Tag tag) {
				// Removal goes through List.remove, which matches on equals against the tag object
				// the listener receives.
				formatTypes.remove(tag);
				mTagListView.setTags(formatTypes);
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Finishing without setResult gives the caller the default RESULT_CANCELED, so its
			// picks stay unchanged.
			finish();
			break;
		case R.id.btn_right:
			Intent intent=new Intent();
			intent.putExtra("formatTypes", formatTypes);
			setResult(1018, intent);
			finish();
			break;
		}
	}
}
