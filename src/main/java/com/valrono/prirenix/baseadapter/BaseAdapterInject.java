package com.valrono.prirenix.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are bound by holders: a new row inflates getConvertViewId(position),
 * gets the holder from getNewHolder(position), whose @ViewInject fields are injected from the row,
 * and every row then shows its item through the holder's loadData. Subclasses with more than one
 * row layout also return matching getItemViewType/getViewTypeCount.
 */
public abstract class BaseAdapterInject<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data = new ArrayList<T>();

	public BaseAdapterInject(Context context) {
		this.context = context;
	}

	public abstract int getConvertViewId(int position);

	public abstract BaseHolderInject<T> getNewHolder(int position);

	/** Replaces the rows with a copy of datas; null leaves the list empty. */
	public void setData(List<T> datas) {
		data.clear();
		if (datas != null) {
			data.addAll(datas);
		}
		notifyDataSetChanged();
	}

	public void addData(List<T> datas) {
		if (datas != null) {
			data.addAll(datas);
		}
		notifyDataSetChanged();
	}

	public void addData(T item) {
		data.add(item);
		notifyDataSetChanged();
	}

	/** The adapter's own list: changes to it show on the next notifyDataSetChanged. */
	public List<T> getDatas() {
		return data;
	}

	public void delete(T item) {
		data.remove(item);
		notifyDataSetChanged();
	}

	public void deleteList(List<T> items) {
		data.removeAll(items);
		notifyDataSetChanged();
	}

	public void deleteAll() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolderInject<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getConvertViewId(position), parent, false);
			holder = getNewHolder(position);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (BaseHolderInject<T>) convertView.getTag();
		}
		holder.loadData(getItem(position), position);
		return convertView;
	}
}
