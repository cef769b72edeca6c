/*
 * Tracks whether an associated list sits at its very top and takes over downward drags only then,
 * reporting pulls through OnPullDownListener. The list's scroll listener keeps isScrollTop current
 * and reports pullUp whenever the last item is visible. onInterceptTouchEvent takes a downward
 * move of at least 10dp from the children while at top, and onTouchEvent then reports pullDown for
 * moves beyond 20dp from the down point.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 封装了AssociatedListViewListener以获取与之关联的listview的滚动状态。 根据这个listview是否滚动到最顶部进行触摸事件的监听分发，主要考虑到listview与抽屉layout之间的触摸事件冲突处理，如：抽屉打开时，不能简单拦截所有的listview touch事件，若与listview关联则需要注意在合适的时候进行拦截；
 * 添加一个滑动上拉和下拉的监听
 *
 */
public class DrawerLinearLayout extends LinearLayout {
  private boolean isScrollTop = true;
  private boolean pullUp = false;
  private float lastY;
  private OnPullDownListener pListener;

  public DrawerLinearLayout(Context context) {
    super(context);

  }

  public DrawerLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAssociatedListView(AbsListView listView) {
    // This replaces any scroll listener the list already had.
    listView.setOnScrollListener(associatedListViewListener);
    updateListViewScrollState(listView);
  }
  
  public void setOnPullDownListener(OnPullDownListener listener){
	  this.pListener = listener;
  }

  private final AbsListView.OnScrollListener associatedListViewListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      updateListViewScrollState(view);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
    	if(pListener != null){
    		//判断是否上拉到底部
    		if(firstVisibleItem + visibleItemCount == totalItemCount){
    			pullUp = true;
    		}else{
    			pullUp = false;
    		}
    		pListener.pullUp(pullUp, firstVisibleItem);
    	}
      updateListViewScrollState(view);
    }
  };

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // if we can scroll return false(do not intercept)
    if (!isScrollTop && ev.getAction() != MotionEvent.ACTION_DOWN) {
      return false;
    }
    boolean intercept = false;

    //here we make sure if we can scroll to top. we only catch down to top move event
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastY = ev.getY();
        break;

      case MotionEvent.ACTION_MOVE:
        float curY = ev.getY();
        float deltaY = curY - lastY;
        // Upward moves and downward moves under 10dp stay with the children.
        if (deltaY <= 0 || Math.abs(deltaY) < dp2px(10)) {
          // scroll down, do not intercept
          break;
        }
        intercept = true;
        break;
    }
    return intercept;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean ret = true;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastY = event.getY();
        break;

      case MotionEvent.ACTION_MOVE:
        float curY = event.getY();
        float deltaY = curY - lastY;
        // pullDown(true) fires again on every later move that stays beyond 20dp, not just once.
        if (deltaY <= 0 || Math.abs(deltaY) <= dp2px(20)) {
          // not pulled down far enough
          break;
        }
        if(pListener != null){
        	pListener.pullDown(true);
        }
        break;

      default:
        // Returning false for up, cancel and other actions leaves them unconsumed.
        ret = false;
        break;
    }
    return ret;
  }

  private int dp2px(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
        .getDisplayMetrics());
  }

  private void updateListViewScrollState(AbsListView listView) {
    // An empty list counts as being at the top.
    if (listView.getChildCount() == 0) {
      isScrollTop = true;
      return;
    }
    boolean scrollTop = false;
    // The do-while(false) is a one-pass block that break can leave early; the list is at top only
    // when position 0 is visible and its top sits exactly at the list's top padding.
    do {
      if (listView.getFirstVisiblePosition() == 0) {
        View firstChild = listView.getChildAt(0);
        if (firstChild.getTop() == listView.getPaddingTop()) {
          scrollTop = true;
          break;
        }
      }
    } while (false);
    isScrollTop = scrollTop;
  }
  
	public interface OnPullDownListener {  
		/** 
        * 上拉加载更多 
        */  
        public abstract void pullUp(boolean isEnd, int firstVisibleItem);  
        
        /** 
        * 下拉刷新 
        */  
        public abstract void pullDown(boolean isDown);  
} 
}
