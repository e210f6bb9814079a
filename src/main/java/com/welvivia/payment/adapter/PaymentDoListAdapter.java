/*
 * Binds expense-claim items (报销单) into rows of adapter_payment_dolist_item, showing the
 * applicant's avatar, name, date, type label and amount. In wait mode each row gets a checkbox
 * whose ticks are kept in the multiSelect map passed in by the caller, so the caller reads the
 * selection from that same map. Tapping a row opens AgreenmentActivity on a detail web page built
 * from the item id and the login values in BaseUrls. getView reads multiSelect whenever isWait is
 * true, so the second constructor, which leaves multiSelect null, needs isWait false.
 */
package com.welvivia.payment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.me.activity.AgreenmentActivity;
import com.welvivia.payment.activity.PaymentDoActivity;
import com.welvivia.payment.model.PaymentDoListItemBean;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 报销单列表适配器，待处理模式下支持多选
 */
public class PaymentDoListAdapter extends BaseAdapter {

	Activity mActivity;
	private LayoutInflater inflater;
	private FinalBitmap finalBitmap;
	/**
	 * The constructors and setListDatas put the caller's list reference here in place of this
	 * empty one, so the adapter reads whatever the caller later puts in that list.
	 */
	private List<PaymentDoListItemBean> mListDatas = new ArrayList<PaymentDoListItemBean>();
	/**
	 * Keys are row positions as strings (row 3 is "3") and values are that row's bean, so entries
	 * follow positions rather than item ids.
	 */
	HashMap<String, PaymentDoListItemBean> multiSelect;
	/** 判断是否是待处理报销流程进入 */
	boolean isWait = true;

	/**
	 * Leaves isWait at its default true, so rows show checkboxes backed by multiSelect.
	 */
	public PaymentDoListAdapter(Activity activity, List<PaymentDoListItemBean> listDatas, HashMap<String, PaymentDoListItemBean> multiSelect) {
		this.mActivity = activity;
		this.mListDatas = listDatas;
		inflater = LayoutInflater.from(mActivity);
		finalBitmap = FinalBitmap.create(mActivity);
		this.multiSelect = multiSelect;
	}

	public PaymentDoListAdapter(Activity activity, List<PaymentDoListItemBean> listDatas, boolean isWait) {
		this.mActivity = activity;
		this.mListDatas = listDatas;
		inflater = LayoutInflater.from(mActivity);
		finalBitmap = FinalBitmap.create(mActivity);
		this.isWait = isWait;
	}

	public void setListDatas(List<PaymentDoListItemBean> mListDatas) {
		this.mListDatas = mListDatas;
		// Redraws the list at once so getCount and getView use the new list.
		PaymentDoListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public PaymentDoListItemBean getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PaymentDoListItemBean bean = getItem(position);
		final ViewHolder mViewHolder;
		// Inflates a row and caches its views in a ViewHolder only when no recycled row is given;
		// recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_payment_dolist_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.select = (ImageView) convertView.findViewById(R.id.select);
			mViewHolder.headImg = (RoundedCornerImageView) convertView.findViewById(R.id.headImg);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.personName);
			mViewHolder.expiredDate = (TextView) convertView.findViewById(R.id.expiredDate);
			mViewHolder.type = (TextView) convertView.findViewById(R.id.type);
			mViewHolder.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Loads the image at the applicant's path into the rounded avatar view.
		finalBitmap.display(mViewHolder.headImg, bean.getApplicant().getPath());
		mViewHolder.name.setText(bean.getApplicant().getName());
		mViewHolder.expiredDate.setText(bean.getApplicationDate());
		// The numeric request type is looked up in PaymentTpye to get the label shown.
		mViewHolder.type.setText(PaymentDoActivity.PaymentTpye.get(bean.getRequestType()));
		mViewHolder.money.setText(bean.getAmount());

		if (isWait) {
			// Rows are recycled, so the tick is set again on every bind from the map; otherwise a
			// reused row would keep the previous row's tick.
			if (multiSelect.containsKey(String.valueOf(position))) {
				mViewHolder.select.setImageResource(R.drawable.checkbox_checked);
			} else {
				mViewHolder.select.setImageResource(R.drawable.checkbox_none);
			}

			final ViewHolder holder = mViewHolder;
			// A new listener is set on each bind so it captures this row's position and bean; it
			// flips the image and the map entry together, without a redraw.
			mViewHolder.select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (multiSelect.containsKey(String.valueOf(position))) {
						holder.select.setImageResource(R.drawable.checkbox_none);
						multiSelect.remove(String.valueOf(position));
					} else {
						holder.select.setImageResource(R.drawable.checkbox_checked);
						multiSelect.put(String.valueOf(position), bean);
					}
				}
			});
		} else {
			// isWait never changes after construction, so every row of this adapter hides the
			// checkbox and no row needs it made visible again.
			mViewHolder.select.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, AgreenmentActivity.class);
				intent.putExtra("title", "报销单");
				// For an item with id 42 this gives
				// ...toWeixinDetail?basicInfoId=42&openId=<accessToken>&schema=<company
				// schema>&creatorId=1&applicantId=1.
				intent.putExtra("url", BaseUrls.API_WEB_ADDR + "account/weixin/toWeixinDetail?" + "basicInfoId=" + bean.getId() + "&openId="
						+ BaseUrls.accessToken + "&schema=" + BaseUrls.loginEmp.getCompanySchema() + "&creatorId=1&applicantId=1");
				intent.putExtra("isShowTitle", true);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView select;
		RoundedCornerImageView headImg;
		TextView name;
		TextView expiredDate;
		TextView type;
		TextView money;
	}
}
