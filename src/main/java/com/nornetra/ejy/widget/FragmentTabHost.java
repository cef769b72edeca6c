/*
 * Keeps one fragment per tab in a given container and swaps them through the FragmentManager
 * whenever the current tab changes. setup() must run before addTab(), because the transactions use
 * the context, manager and container id it stores. Each tab gets an empty placeholder view, since
 * the fragment holds the real content. onAttachedToWindow() reconnects fragments the manager still
 * holds by tag. doTabChanged() builds the detach/attach/add transaction that both it and
 * onTabChanged() commit.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * TabHost whose tabs are fragments. Each tab's fragment is made from its class the first time
 * its tab is shown (once the host is attached to the window), put into the container, and
 * afterwards detached and re-attached as the tabs change.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * Tabs in the order added; each tag is matched against the TabHost's current tab tag.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private OnTabChangeListener mOnTabChangeListener;
	/**
	 * Tab whose fragment is attached now; null until the first switch.
	 */
	private TabInfo mLastTab;
	/**
	 * While false, onTabChanged only forwards to the listener, and onAttachedToWindow does the
	 * fragment work later.
	 */
	private boolean mAttached;

	private static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		/**
		 * Set when the fragment is first created or found in the manager, then reused for later
		 * attaches.
		 */
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		// A host declared without children gets the content frame above the tab bar.
		if (findViewById(android.R.id.tabs) == null) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			FrameLayout content = new FrameLayout(context);
			content.setId(android.R.id.tabcontent);
			// Height 0 with weight 1 lets the content take all the space left above the tab bar.
			ll.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			TabWidget tw = new TabWidget(context);
			tw.setId(android.R.id.tabs);
			tw.setOrientation(TabWidget.HORIZONTAL);
			ll.addView(tw, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		// super.setup() looks up the tabs and tabcontent views by id, so it must come after they
		// exist.
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		// Registered through super, because this class's override only stores the caller's
		// listener.
		super.setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		final Context context = mContext;
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		// The TabInfo goes in before addTab(tabSpec), because TabHost switches to the first tab it
		// is given and onTabChanged must be able to find it.
		mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
		addTab(tabSpec);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		// Keeps the caller's listener separate; the TabHost's own slot stays pointed at this host.
		mOnTabChangeListener = l;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTag = getCurrentTabTag();
		FragmentTransaction ft = null;
		// Fragments the manager restored stay only for the current tab.
		for (TabInfo tab : mTabs) {
			// After a restore the manager may already hold fragments under these tags.
			tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.fragment.isDetached()) {
				if (tab.tag.equals(currentTag)) {
					// The current tab's fragment stays attached as mLastTab, so doTabChanged below
					// sees no change and adds no second copy.
					mLastTab = tab;
				} else {
					if (ft == null) {
						ft = mFragmentManager.beginTransaction();
					}
					ft.detach(tab.fragment);
				}
			}
		}
		mAttached = true;
		// Uses the same transaction as the detaches above, so everything commits together.
		ft = doTabChanged(currentTag, ft);
		if (ft != null) {
			ft.commit();
			// Runs the transaction now rather than later, so the current tab's fragment is in
			// place before this returns.
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (mAttached) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null) {
				ft.commit();
			}
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs) {
			// If tags repeat, the last matching tab wins.
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		// An unknown tag or the tab already shown returns the transaction unchanged, which may be
		// null.
		if (newTab == null || mLastTab == newTab) {
			return ft;
		}
		if (ft == null) {
			ft = mFragmentManager.beginTransaction();
		}
		if (mLastTab != null && mLastTab.fragment != null) {
			// Detach keeps the fragment in the manager with its state, so a later attach restores
			// it instead of creating a new one.
			ft.detach(mLastTab.fragment);
		}
		if (newTab.fragment == null) {
			// Creates the fragment from its class name with the tab's arguments, then adds it
			// under the tab's tag so onAttachedToWindow can find it again.
			newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
			ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else {
			ft.attach(newTab.fragment);
		}
		mLastTab = newTab;
		return ft;
	}
}
