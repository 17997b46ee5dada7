/*
 * Generic RecyclerView adapter that appends an optional footer row after the items and subclass
 * extras. The footer gets a reserved view type, is inflated from a fixed layout, and spans a full
 * grid row when setupGridSpan is used. Other holders come from onCreateItemViewHolder and get a
 * click listener that forwards the adapter position. The activity is held weakly and bound
 * presenters are detached in release().
 */
package app.ui.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.R;

import app.listener.OnItemClickListener;
import app.mvp.presenter.Presenter;
import app.mvp.view.View2;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RecyclerView 基类适配器
 */
public abstract class BaseRecyclerAdapter<T, G extends BaseRecyclerAdapter.FooterViewHolder>
		extends RecyclerView.Adapter<G> {

	private String tag = BaseRecyclerAdapter.class.getSimpleName();
	private OnItemClickListener itemClickListener;
	private List<T> items = null;
	private WeakReference<AppCompatActivity> activityRef;
	private Map<Presenter, View2> bindings;

	public OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public abstract void onInit();

	public int getFooterBottomMargin(){
		return 0;
	}

	public int getExtraCount(){
		return 0;
	}

	public abstract String getFooterText();

	/**
	 * 是否显示底部
	 */
	public abstract boolean hasFooter();

	public int getItemType(int position) {
		return 0;
	}

	/**
	 * 创建普通Item的ViewHolder
	 */
	public abstract G onCreateItemViewHolder(ViewGroup parent, int viewType);

	public BaseRecyclerAdapter(AppCompatActivity activity, List<T> items) {
		activityRef = new WeakReference<>(activity);
		bindings = new LinkedHashMap<>();
		this.items = items;
		// Here onInit runs after items is assigned, so subclasses can read getItems() in it.
		onInit();
	}

	private int footerBgColor = R.color.windowBackground_daylight;
	private int footerTextColor = R.color.text_color_ddd;
	/**
	 * Item types from getItemType must avoid this value, or those rows would be treated as the
	 * footer.
	 */
	private int footerViewType = -20;

	@Override
	public void onBindViewHolder(@NonNull G holder, int position) {
		final int viewType = holder.getItemViewType();
		if (viewType == footerViewType) {
			// An empty footer text leaves the holder's text, margin and colours as they were;
			// otherwise the margin is set and requestLayout makes it take effect.
			if (!TextUtils.isEmpty(getFooterText())){
				holder.footerText.setText(getFooterText());

				((RecyclerView.LayoutParams) holder.footerContainer.getLayoutParams()).bottomMargin = getFooterBottomMargin();
				holder.footerContainer.requestLayout();
				holder.footerContainer.setBackgroundColor(AppUtils.getColor(footerBgColor));
				holder.footerText.setTextColor(AppUtils.getColor(footerTextColor));
			}
		} else {
			// A new listener is set on each bind and reads getAdapterPosition at click time, so
			// the reported position follows later shifts of items.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getItemClickListener() != null)
						getItemClickListener().onItemClick(holder.itemView, holder.getAdapterPosition());
				}
			});
			onBindItem(holder, position);
		}
	}

	public abstract void onBindItem(@NonNull G holder, int position);

	@NonNull
	@Override
	public G onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// hasFooter is checked again here, so if it is false even the footer type goes to
		// onCreateItemViewHolder.
		if (hasFooter() && viewType == footerViewType) {
			View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
			return (G) new FooterViewHolder(footer);
		} else {
			return onCreateItemViewHolder(parent, viewType);
		}
	}

	public void release() {
		if (bindings != null) {
			Set<Presenter> set = bindings.keySet();
			for (Presenter p : set) {
				p.detachView();
			}
		}
		bindings = null;
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
	}

	public void putBinding(Presenter presenter, View2 view) {
		if (bindings != null) {
			presenter.attachView(view);
			bindings.put(presenter, view);
		}
	}

	public void setItems(List<T> models) {
		if (models != null) {
			// Removal is announced with the old size before the new range is inserted: 3 old and 5
			// new items give removed(0,3) then inserted(0,5). A null list is ignored.
			int size = items.size();
			items.clear();
			notifyItemRangeRemoved(0, size);

			// The models are added to the adapter's own list, which stays the same instance.
			items.addAll(models);
			notifyItemRangeInserted(0, items.size());
		}
	}

	/**
	 * 设置Footer的背景颜色
	 *
	 * @param id 颜色资源
	 */
	public void setFooterBgColor(int id) {
		this.footerBgColor = id;
	}

	/**
	 * 设置Footer的字体颜色
	 *
	 * @param id 颜色资源
	 */
	public void setFooterTextColor(int id) {
		this.footerTextColor = id;
	}

	/**
	 * 调整网格布局时使footer占满一行
	 */
	public void setupGridSpan(final RecyclerView recyclerView) {
		final RecyclerView.LayoutManager lManager = recyclerView.getLayoutManager();
		if (lManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) lManager;
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Footer cells take the grid's full span count so the footer fills a row;
					// every other cell takes one span.
					int viewType = getItemViewType(position);
					if (viewType == footerViewType) {
						return gridLayoutManager.getSpanCount();
					} else {
						return 1;
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		if (items == null)
			return 0;
		// A null list reports zero rows even with extras or a footer; otherwise 4 items, 1 extra
		// and a footer give 6.
		if (hasFooter())
			return getExtraCount() + items.size() + 1;
		else
			return getExtraCount() + items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last position is the footer, so with 6 rows position 5 returns -20 and the rest
		// go to getItemType.
		if (hasFooter() && getItemCount() - 1 == position) {
			return footerViewType;
		} else {
			return getItemType(position);
		}
	}

	public AppCompatActivity getActivity() {
		return activityRef != null ? activityRef.get() : null;
	}

	/**
	 * 返回数据
	 */
	public List<T> getItems() {
		return items;
	}

	/**
	 * 设置每条Item的点击事件
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 底部ViewHolder
	 */
	public static class FooterViewHolder extends RecyclerView.ViewHolder {

		public final ConstraintLayout footerContainer;
		public TextView footerText;

		public FooterViewHolder(View itemView) {
			super(itemView);
			// 底部文本的视图
			footerText = itemView.findViewById(R.id.tvNoMore);
			footerContainer = itemView.findViewById(R.id.consLoadMore);
		}

	}
}
