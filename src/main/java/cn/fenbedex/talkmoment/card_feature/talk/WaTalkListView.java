/*
 * Shows a titled, scrollable list of talk models with a header and an empty placeholder, and keeps
 * the list ordered as models arrive. The constructor registers the view as the EventDispatcher
 * callback. After that, setTalkModels replaces the whole list and onTalkModelAdded inserts or
 * moves one model, and both run their adapter changes on the UI thread. After each change the
 * header title and the empty view are toggled by adapter size. Marking all as read stamps every
 * model and then asks the dispatcher to reload.
 */
package cn.fenbedex.talkmoment.card_feature.talk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.WaListPopupMenu;
import cn.fenbedex.talkmoment.widget.WaPopupView;

import java.util.ArrayList;

import unnamed.DisplayUtil;
import unnamed.UserManager;
import unnamed.WaTitleBar;

public class WaTalkListView extends FrameLayout implements WaTalkListCallback {

	private WaTitleBar mTitleBar;

	protected WaTalkListHeaderView mHeaderView;

	private WaRecycleView mRecycleView;

	private WaRecycleAdapter<WaTalkModel, WaTalkItem> mAdapter;

	private LinearLayoutManager mLayoutManager;

	private WaTalkEmptyView mEmptyView;

	private int mUnreadCount = 0;



	public WaTalkListView(@NonNull Context context) {
		super(context);
		setBackgroundColor(DisplayUtil.getColorRes(R.color.wa_talk_item_base_bg));
		mTitleBar = new WaTitleBar(context, "消息");
		// The menu icon that opens the mark-all-read popup is added only for a logged-in user.
		if (UserManager.getInstance().isLogined()) {
			mTitleBar.setMoreIcon(R.drawable.wa_message_menu);
			mTitleBar.setMoreRunnable(new DelayedTask() {
				@Override
				public void execute() {
					showMarkAllReadMenu();
				}
			});
		}
		addView(mTitleBar);
		mRecycleView = new WaRecycleView(context){
			@Override
			protected WaBaseRecycleItem<WaTalkModel> getItemView(ViewGroup parent, int viewType) {
				return new WaTalkItem(getContext());
			}
		};
		mHeaderView = new WaTalkListHeaderView(context);
		mRecycleView.setHeaderView(mHeaderView);
		mAdapter = mRecycleView.getAdapter();
		mLayoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
		mRecycleView.addItemDecoration(new WaTalkDividerDecoration(context));
		addView(mRecycleView);

		mEmptyView = new WaTalkEmptyView(context);
		addView(mEmptyView);
		// Registers this view as the dispatcher's callback, and also attaches it to the listener
		// when one exists.
		EventDispatcher.getInstance().setCallback(this);
		WaTalkListener listener = EventDispatcher.getInstance().getListener();
		if (listener != null) {
			listener.attach(this);
		}
	}

	public void showMarkAllReadMenu() {
		ArrayList<String> items = new ArrayList<>();
		items.add("全部标为已读");
		final WaListPopupMenu menu = new WaListPopupMenu.Builder().setItems(items).setShowCancel(true).setOnItemSelectedListener(new WaListPopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String item, int position, int id) {
				// The menu has a single item, so only position 0 calls markAllAsRead; any
				// selection then dismisses the popup.
				switch (position) {
					case 0:
						markAllAsRead();
						break;
				}
				AppContext.getInstance().dismissPopup();
			}
		}).build(getContext());
		menu.show();
		menu.getContentView().setOnDismissListener(new WaPopupView.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (menu != null) {
					menu.dismiss();
				}
			}
		});
	}

	private void markAllAsRead() {
		for (WaTalkModel model : mHeaderView.getTalkModels()) {
			model.updateReadTime();
		}
		// Both header models and list models are stamped, so entries shown in either place count
		// as read.
		for (WaTalkModel model : mAdapter) {
			model.updateReadTime();
		}
		// 有多个item的回话状态变化了，重新加载
		EventDispatcher.getInstance().reload();
	}

	@Override
	public void setTalkModels(final ArrayList<WaTalkModel> talkModels) {
		// Adapter changes run inside runOnUiThread; clearing before addAll makes this a
		// replacement rather than an append.
		AppContext.getInstance().runOnUiThread(new DelayedTask() {
			@Override
			public void execute() {
				mAdapter.clear();
				mAdapter.addAll(talkModels);
				updateHeaderVisibility();
				updateEmptyViewVisibility();
			}
		});
	}

	@Override
	public void onTalkModelAdded(final WaTalkModel talkModel) {
		AppContext.getInstance().runOnUiThread(new DelayedTask() {
			@Override
			public void execute() {
				insertSorted(talkModel);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void insertSorted(WaTalkModel talkModel) {
		// Read before any change, so the scroll-to-top check reflects what was on screen.
		int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
		int currentPosition = mAdapter.indexOf(talkModel);
		int index = 0;
		// 置顶的排在前面，同类按更新时间倒序
		for (WaTalkModel model : mAdapter) {
			if (talkModel.mIsTop == model.mIsTop) {
				if (talkModel.mLastUpdateTime > model.mLastUpdateTime) {
					index = mAdapter.indexOf(model);
					break;
				}
			} else if (!talkModel.mIsTop) {
				index++;
				continue;
			} else {
				break;
			}
			index++;
		}
		// Clamps to 0..size-1 for a model already listed; a new model may be appended at index
		// size. The max below keeps the index at 0 or above.
		if (index < 0) {
			index = 0;
		} else if (index >= mAdapter.size() && currentPosition != -1) {
			index = mAdapter.size() - 1;
		}
		index = Math.max(0, index);
		// A new model is inserted; an existing one is moved unless it sits at position 0 or at
		// index - 1.
		if (currentPosition == -1) {
			mAdapter.add(index, talkModel);
		} else if (currentPosition != 0 && currentPosition != index - 1) {
			mAdapter.updatePosition(talkModel, index);
		}
		// Jumps to the top only when the list was already showing its first item and the model
		// landed there, so a scrolled list keeps its position.
		if (firstVisiblePosition == 0 && index == 0) {
			mRecycleView.scrollToPosition(0);
		}
		updateHeaderVisibility();
		updateEmptyViewVisibility();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A zero height spec is UNSPECIFIED, which lets the title bar take its own height; the
		// list fills the rest.
		mTitleBar.measure(widthMeasureSpec, 0);
		DisplayUtil.measureExactly(mRecycleView, width, height - mTitleBar.getMeasuredHeight());
		if (mEmptyView.getVisibility() == VISIBLE) {
			// The empty view sits below both the title bar and the header, so it is shorter than
			// the list by the header's measured height.
			DisplayUtil.measureExactly(mEmptyView, width, height - mTitleBar.getMeasuredHeight() - mHeaderView.getMeasuredHeight());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		DisplayUtil.layoutAt(mTitleBar, 0, 0);
		DisplayUtil.layoutAt(mRecycleView, 0, mTitleBar.getMeasuredHeight());

		// The empty view is laid out over the list, just below the header, so the header stays
		// visible above it.
		if (mEmptyView.getVisibility() == VISIBLE) {
			DisplayUtil.layoutAt(mEmptyView, 0, mTitleBar.getMeasuredHeight() + mHeaderView.getMeasuredHeight());
		}
	}

	private void updateHeaderVisibility() {
		mHeaderView.setTalkListTitleVisible(mAdapter.size() > 0);
	}

	private void updateEmptyViewVisibility() {
		mEmptyView.setVisibility(mAdapter.size() > 0 ? GONE : VISIBLE);
	}
}
