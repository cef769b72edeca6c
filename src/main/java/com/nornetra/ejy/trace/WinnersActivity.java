/*
 * Shows the prizes of one period and a paged list of winner records, both loaded through
 * WinnersPresenter, which is given this activity. Prize results go to a two-column GridView when
 * there are at most 8, otherwise to a horizontal RecyclerView. Paging runs on touch gestures. A
 * horizontal swipe on the RecyclerView loads the next prize page at the right end or reloads page
 * 1 at the left end. A vertical swipe on the record list does the same for records at its bottom
 * or top. The single isloading flag blocks new gesture loads until dismLoadingDialog clears it.
 * The public methods expose the page counters and lists.
 */
package com.nornetra.ejy.trace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.GetPrizeList;
import com.nornetra.ejy.model.GetPrizeListForDuring;
import com.nornetra.ejy.trace.presenter.WinnersPresenter;

import java.util.ArrayList;

/**
 * 奖项设置
 *
 */
public class WinnersActivity extends BaseActivity {
	private RecyclerView mGridView;
	private GridView realGridView;
	private ListView mListview;
	private LinearLayoutManager mLayoutManager;
	// 获奖记录Adapter
	private RecordWinAdapter mAdapter;
	// 奖品列表Adapter
	private PrizeAdapter prizeAdapter;
	private PrizeGridAdapter gridAdapter;

	private ArrayList<GetPrizeListForDuring.PrizeForDuring> mList;
	private ArrayList<GetPrizeList.Prize> prizeList;

	/**
	 * Counts pages loaded so far. The next page requested is counter + 1, and a refresh sets it
	 * back to 0 before asking for page 1.
	 */
	private volatile int prizePages = 0;
	private volatile int recordPages = 0;

	private String during_id, during_type;

	private WinnersPresenter winnersPresenter;
	/**
	 * Updated in onScrolled and read on ACTION_UP to decide whether a swipe means "load more" or
	 * "refresh".
	 */
	private boolean isScrollRight = true;
	private boolean isScrollLeft = true;
	/**
	 * One flag shared by both lists, so a prize request in flight also blocks record gestures.
	 */
	private boolean isloading = false;

	/**
	 * Set from the record list's onScroll.
	 */
	private boolean isScrollBottom = true;
	private boolean isScrollTop = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	public void init() {
		mListview = (ListView) findViewById(R.id.listview);
		realGridView = (GridView) findViewById(R.id.realgridview);
		mGridView = (RecyclerView) findViewById(R.id.gridview);
		// Two rows, scrolled sideways. The first and last visible positions from this manager
		// drive the edge flags.
		mLayoutManager = new GridLayoutManager(this, 2, OrientationHelper.HORIZONTAL, false);// 设置横向滚动
		mGridView.setLayoutManager(mLayoutManager);
		mGridView.setHasFixedSize(true);

		winnersPresenter = new WinnersPresenter(this);

		Intent intent = getIntent();
		// Read from the launching intent and exposed through getDuringId and getDuringType.
		during_id = intent.getStringExtra("during_id");
		during_type = intent.getStringExtra("during_type");

		gridAdapter = new PrizeGridAdapter(this);
		realGridView.setAdapter(gridAdapter);

		prizeAdapter = new PrizeAdapter(this);
		mGridView.setAdapter(prizeAdapter);
		mAdapter = new RecordWinAdapter(this);
		mListview.setAdapter(mAdapter);
		prizeList = new ArrayList<>();
		mList = new ArrayList<>();
		// Set before both initial requests, so swipes are ignored until the first
		// dismLoadingDialog.
		isloading = true;
		winnersPresenter.getPrizeList(WinnersActivity.this, 1);
		winnersPresenter.getPrizeListForDuring(WinnersActivity.this, 1);

		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WinnersActivity.this, MyGiftActivity.class);
				startActivity(intent);
			}
		});
		mGridView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
				int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
				int totalItemCount = mLayoutManager.getItemCount();
				Log.e("RecyclerView" + "onScrolled", "firstVisibleItem:" + firstVisibleItem + "lastVisibleItem:" + lastVisibleItem + "totalItemCount:" + totalItemCount + "dx:" + dx + "dy:" + dy);
				if (firstVisibleItem == 0) {
					isScrollLeft = true;
				} else {
					isScrollLeft = false;
				}
				// Example: with 12 items and item 11 visible, isScrollRight is true, so a left
				// swipe can load more.
				if (lastVisibleItem == totalItemCount - 1) {
					isScrollRight = true;
				} else {

					isScrollRight = false;
				}

			}
		});

		mGridView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// On ACTION_DOWN the start x is recorded. Each move stores its offset from
						// that start, and a negative value means the finger moved left.
						xDistance = 0;
						xLast = ev.getX();
						break;
					case MotionEvent.ACTION_MOVE:
						final float xMove = ev.getX();
						xDistance = xMove - xLast;
						break;
					case MotionEvent.ACTION_UP:
						// Example: down at x=300 and last move at 250 gives -50, which loads the
						// next prize page if the grid is at its right end and nothing is loading.
						if (xDistance < -10) {
							Log.e("onTouch", "加载更多。。。");
							if (!isloading) {
								if (isScrollRight) {
									isloading = true;
									winnersPresenter.getPrizeList(WinnersActivity.this, prizePages + 1);
								}
							}
						}
						if (xDistance > 10) {
							Log.e("onTouch", "刷新。。。");
							if (!isloading) {
								if (isScrollLeft) {
									isloading = true;
									// The counter is reset before reloading page 1, so the
									// following page count starts again from 1.
									prizePages = 0;
									winnersPresenter.getPrizeList(WinnersActivity.this, 1);
								}
							}
						}
						break;
				}
				// Returning false lets the RecyclerView still handle the touch and scroll.
				return false;
			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					isScrollTop = true;
				} else {
					isScrollTop = false;
				}
				// With an empty list, 0 + 0 == 0, so both isScrollTop and isScrollBottom are true.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isScrollBottom = true;
				} else {

					isScrollBottom = false;
				}
			}
		});

		mListview.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						yDistance = 0;
						yLast = ev.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						final float yMove = ev.getY();
						yDistance = yMove - yLast;
						break;
					case MotionEvent.ACTION_UP:
						// The vertical threshold is 120 px, against 10 px for the horizontal prize
						// swipe.
						if (yDistance < -120 && !isloading) {
							if (isScrollBottom) {
								isloading = true;
								winnersPresenter.getPrizeListForDuring(WinnersActivity.this, recordPages + 1);
							}
						}
						if (yDistance > 120 && !isloading) {
							if (isScrollTop) {
								isloading = true;
								recordPages = 0;
								winnersPresenter.getPrizeListForDuring(WinnersActivity.this, 1);
							}
						}
						break;
				}
				return false;
			}
		});
	}

	/***************** 奖品 *********************/
	public String getDuringId() {
		return during_id;
	}

	public String getDuringType() {
		return during_type;
	}

	public int getPrizePages() {
		return prizePages;
	}

	public void addPrizePages() {
		prizePages++;
	}

	/**
	 * list must not be null, since it is cloned before the check. Example: 8 prizes show in the
	 * GridView, while 9 switch to the horizontal RecyclerView. An empty list hides both.
	 */
	public void setPrizeList(ArrayList<GetPrizeList.Prize> list) {
		prizeList = (ArrayList<GetPrizeList.Prize>) list.clone();
		if (prizeList != null && !prizeList.isEmpty()) {
			if (prizeList.size() <= 8) {
				realGridView.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				gridAdapter.setList(prizeList);
			} else {
				mGridView.setVisibility(View.VISIBLE);
				realGridView.setVisibility(View.GONE);
				prizeAdapter.setList(prizeList);
			}
		} else {
			realGridView.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends and pushes only to the RecyclerView adapter. The GridView adapter keeps its earlier
	 * items.
	 */
	public void addPrizeList(ArrayList<GetPrizeList.Prize> list) {
		prizeList.addAll(list);
		prizeAdapter.setList(prizeList);
	}

	public ArrayList<GetPrizeList.Prize> getPrizeList() {
		return prizeList;
	}

	/**
	 * Resets the page counter, empties both adapters and hides both prize views.
	 */
	public void clearPrize() {
		prizePages =0;
		prizeList.clear();
		gridAdapter.clearList();
		prizeAdapter.clearList();
		realGridView.setVisibility(View.GONE);
		mGridView.setVisibility(View.GONE);
	}

	/***************** 中奖记录 *********************/
	public int getRecordPages() {
		return recordPages;
	}

	public void addRecordPages() {
		recordPages++;
	}

	/**
	 * Stores a shallow copy, so addRecordList appends to this activity's own list and not to the
	 * caller's.
	 */
	public void setRecordList(ArrayList<GetPrizeListForDuring.PrizeForDuring> list) {
		mList = (ArrayList<GetPrizeListForDuring.PrizeForDuring>) list.clone();
		mAdapter.setList(mList);
	}

	public void addRecordList(ArrayList<GetPrizeListForDuring.PrizeForDuring> list) {
		mList.addAll(list);
		mAdapter.setList(mList);
	}

	public ArrayList<GetPrizeListForDuring.PrizeForDuring> getRecordList() {
		return mList;
	}

	public void clearRecord() {
		recordPages=0;
		mList.clear();
		mAdapter.clearList();
	}

	public void showToast(String msg) {
		showShortToast(msg);
	}

	public void showLoadingDialog() {
		super.showLoading(false);
	}

	/**
	 * Gesture loads stay blocked until this runs.
	 */
	public void dismLoadingDialog() {
		super.dismLoading();
		isloading = false;
	}

	/**
	 * Shared by the two touch listeners. ACTION_DOWN resets the distances for each new gesture.
	 */
	private float xDistance, yDistance, xLast, yLast;
}
