/*
 * Draws the read-only expense-claim list of PaymentLookListActivity, reading rows and the current
 * tab straight from that activity's mListDatas and tabNumber, so the activity must call
 * notifyDataSetChanged after changing them. It reuses the do-list row layout but gives its views
 * other roles: personName shows the type, expiredDate the amount, type the date and money the
 * status. The avatar shows a per-type icon on blue instead of a photo, the checkbox is hidden, and
 * the status colour depends on the tab. Tapping a row opens the same detail web page as the
 * do-list.
 */
package com.welvivia.payment.adapter;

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
import com.welvivia.payment.activity.PaymentLookActivity;
import com.welvivia.payment.activity.PaymentLookListActivity;
import com.welvivia.payment.model.PaymentDoListItemBean;
import com.welvivia.todayTask.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 报销单查看界面适配器
 */
public class PaymentLookListAdapter extends BaseAdapter {

	PaymentLookListActivity mActivity;
	private LayoutInflater inflater;
	private FinalBitmap finalBitmap;

	public PaymentLookListAdapter(PaymentLookListActivity activity) {
		this.mActivity = activity;
		inflater = LayoutInflater.from(mActivity);
		finalBitmap = FinalBitmap.create(mActivity);
	}

	@Override
	public int getCount() {
		// The adapter keeps no list of its own, so count and items always come from the activity's
		// current list.
		return mActivity.mListDatas.size();
	}

	@Override
	public PaymentDoListItemBean getItem(int position) {
		return mActivity.mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PaymentDoListItemBean bean = getItem(position);
		final ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_payment_dolist_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.select = (ImageView) convertView.findViewById(R.id.select);
			mViewHolder.headImg = (RoundedCornerImageView) convertView.findViewById(R.id.headImg);
			// These lookups map layout ids to other roles on purpose; the field names, not the
			// layout ids, tell what each view shows.
			mViewHolder.type = (TextView) convertView.findViewById(R.id.personName);
			mViewHolder.money = (TextView) convertView.findViewById(R.id.expiredDate);
			mViewHolder.expiredDate = (TextView) convertView.findViewById(R.id.type);
			mViewHolder.state = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Hidden on every bind, because this screen never offers selection.
		mViewHolder.select.setVisibility(View.GONE);
		mViewHolder.expiredDate.setText(bean.getApplicationDate());
		mViewHolder.type.setText(PaymentDoActivity.PaymentTpye.get(bean.getRequestType()));
		// The status code is looked up in PaymentState to get its text.
		mViewHolder.state.setText(PaymentLookActivity.PaymentState.get(bean.getStatus()));

		// Tab 1 uses gray, tab 2 blue, and tab 3 the per-status colour resource from
		// PaymentStateColor; any other tabNumber leaves whatever colour the recycled row last had.
		if (mActivity.tabNumber == 1) {
			mViewHolder.state.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.gray));
		} else if (mActivity.tabNumber == 2) {
			mViewHolder.state.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.blue));
		} else if (mActivity.tabNumber == 3) {
			mViewHolder.state.setTextColor(mActivity.getResources().getColor(PaymentLookActivity.PaymentStateColor.get(bean.getStatus())));
		}

		mViewHolder.money.setText(bean.getAmount());
		mViewHolder.money.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.color_orange));
		mViewHolder.headImg.setBackgroundColor(mActivity.getResources().getColor(com.welvivia.android.R.color.blue));
		// The avatar shows the icon that PaymentTpyeImage gives for the request type, drawn on a
		// blue background.
		mViewHolder.headImg.setImageResource(PaymentDoActivity.PaymentTpyeImage.get(bean.getRequestType()));

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, AgreenmentActivity.class);
				intent.putExtra("title", "报销单");
				// Same detail address as the do-list: item id, access token and company schema,
				// with fixed creatorId and applicantId of 1.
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
		TextView type;
		TextView money;
		TextView expiredDate;
		TextView state;
	}
}
