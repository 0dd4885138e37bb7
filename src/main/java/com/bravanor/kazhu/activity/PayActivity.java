/*
 * Order form for one travel product, driven by the extras ProductDetailsActivity sends: product
 * id, name, unit price and the minimum and maximum quantity. The plus and minus buttons keep the
 * quantity inside those bounds, and refreshNum redraws the count and the total. Buy checks the
 * contact fields and calls ProductApi.addOrder. The API callbacks dismiss the progress dialog and
 * post their result to PayHandler, which keeps the order number in mOrderNo and opens the pay
 * panel. The panel's "paid" button asks for that order's status, and a paid status finishes this
 * form and every screen listed in ProductDetailsActivity.mActivities.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.ProductApi;
import com.bravanor.kazhu.net.json.AddOrder;
import com.bravanor.kazhu.net.json.OrderStatus;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.StringMatchUtils;

import java.math.BigDecimal;

import org.codehaus.jackson.type.TypeReference;

/**
 * Order form of a travel product: the quantity between the product's minimum and maximum, the
 * contact's name, phone and e-mail. Buy places the order (pay/order/add); the payment itself needs
 * a payment service that cannot be reached, so the order stays unpaid until its status, asked on
 * "paid", says otherwise.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	/** The one pay way offered: paying on the phone. */
	public static final String PAY_TYPE_PHONE = "1";
	/** pay/order/status.json "status" of a paid order. */
	public static final String STATUS_PAID = "1";

	/**
	 * Message codes for PayHandler: ORDER_ADDED carries the order number as its obj, ORDER_STATUS
	 * carries the status string.
	 */
	private static final int HANDLER_ORDER_ADDED = 1;
	private static final int HANDLER_ORDER_STATUS = 2;

	private String mProductId = null;
	private String mPrice = null;
	private int mMinimum = 1;
	private int mMaximum = 1;
	private int mNum = 1;
	/**
	 * Set only when an order has been added. The pay panel holding payagain and payok stays hidden
	 * until pay() runs after that, so those buttons always see an order number.
	 */
	private String mOrderNo = null;

	private TextView mTvNum = null;
	private TextView mTvTotal = null;
	private ImageView mBtnAdd = null;
	private ImageView mBtnMinus = null;
	private EditText mEtName = null;
	private EditText mEtPhone = null;
	private EditText mEtEmail = null;
	private View mBtnBuy = null;
	private View mLayoutPay = null;
	private ProgressDialog mProgressDialog = null;
	private PayHandler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new PayHandler();
		// String.valueOf accepts the id whether it was put as a number or as text.
		mProductId = String.valueOf(getIntent().getExtras().get(ProductDetailsActivity.EXTRA_PRODUCT_ID));
		mPrice = getIntent().getStringExtra(ProductDetailsActivity.EXTRA_PRODUCT_PRICE);
		// The minimum is raised to at least 1 and the maximum to at least the minimum. For
		// example, extras min 0 and max 0 give min 1, max 1 and a starting quantity of 1.
		mMinimum = Math.max(1, getIntent().getIntExtra(ProductDetailsActivity.EXTRA_PRODUCT_MIN, 1));
		mMaximum = Math.max(mMinimum, getIntent().getIntExtra(ProductDetailsActivity.EXTRA_PRODUCT_MAX, mMinimum));
		mNum = mMinimum;
		// Closing the product screen closes this form too.
		if (ProductDetailsActivity.mActivities != null) {
			ProductDetailsActivity.mActivities.add(this);
		}
		setContentView(R.layout.activity_fillorder);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.goodsname)).setText(
				getIntent().getStringExtra(ProductDetailsActivity.EXTRA_PRODUCT_NAME));
		((TextView) findViewById(R.id.singleprice)).setText(mPrice);
		mTvNum = (TextView) findViewById(R.id.goodsnum);
		mTvTotal = (TextView) findViewById(R.id.totalprice);
		mBtnAdd = (ImageView) findViewById(R.id.addnum);
		mBtnMinus = (ImageView) findViewById(R.id.minusnum);
		mEtName = (EditText) findViewById(R.id.ordername);
		mEtPhone = (EditText) findViewById(R.id.order_phone);
		mEtEmail = (EditText) findViewById(R.id.order_email);
		mBtnBuy = findViewById(R.id.btn_buy);
		mLayoutPay = findViewById(R.id.ll_pay);
		// Hidden until an order exists; pay() swaps it in for the buy button.
		mLayoutPay.setVisibility(View.GONE);
		mBtnAdd.setOnClickListener(this);
		mBtnMinus.setOnClickListener(this);
		mBtnBuy.setOnClickListener(this);
		findViewById(R.id.email_clean).setOnClickListener(this);
		findViewById(R.id.payagain).setOnClickListener(this);
		findViewById(R.id.payok).setOnClickListener(this);
		refreshNum();
	}

	/**
	 * The plus icon turns grey at the maximum and the minus icon turns grey at the minimum. The
	 * total uses BigDecimal so decimal prices don't pick up binary rounding: "99.90" × 3 gives
	 * "299.70".
	 */
	private void refreshNum() {
		mTvNum.setText(String.valueOf(mNum));
		mBtnAdd.setImageResource(mNum < mMaximum ? R.drawable.addnumorange : R.drawable.addnumgray);
		mBtnMinus.setImageResource(mNum > mMinimum ? R.drawable.minusnumorange : R.drawable.minusnumgray);
		try {
			mTvTotal.setText(new BigDecimal(mPrice).multiply(new BigDecimal(mNum)).toPlainString());
		} catch (RuntimeException e) {
			mTvTotal.setText("");
		}
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (ProductDetailsActivity.mActivities != null) {
			ProductDetailsActivity.mActivities.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addnum:
			if (mNum < mMaximum) {
				mNum++;
				refreshNum();
			}
			break;
		case R.id.minusnum:
			if (mNum > mMinimum) {
				mNum--;
				refreshNum();
			}
			break;
		case R.id.email_clean:
			mEtEmail.setText("");
			break;
		case R.id.btn_buy:
			addOrder();
			break;
		case R.id.payagain:
			pay();
			break;
		case R.id.payok:
			mProgressDialog = ProgressUtils.showProgressDialog(mContext, "正在查询订单状态...", false);
			new ProductApi().getOrderStatus(mOrderNo, new OrderStatusCallback());
			break;
		}
	}

	private void addOrder() {
		String name = mEtName.getText().toString().trim();
		String phone = mEtPhone.getText().toString().trim();
		String email = mEtEmail.getText().toString().trim();
		// Checks run in order and stop at the first failure: name, then phone, then e-mail. The
		// e-mail is optional and is checked only when it is filled in.
		if (TextUtils.isEmpty(name)) {
			showToast("请填写联系人姓名");
			return;
		}
		if (!StringMatchUtils.isMobileNO(phone)) {
			showToast("请填写正确的手机号码");
			return;
		}
		if (!TextUtils.isEmpty(email) && !StringMatchUtils.checkEmail(email)) {
			showToast("请填写正确的邮箱地址");
			return;
		}
		mProgressDialog = ProgressUtils.showProgressDialog(mContext, "正在提交订单...", false);
		// The quantity goes out as text, and the pay type is always PAY_TYPE_PHONE.
		new ProductApi().addOrder(mProductId, String.valueOf(mNum), name, email, phone, PAY_TYPE_PHONE,
				new AddOrderCallback());
	}

	/**
	 * Would hand the order to the payment service. None can be reached, so the order stays unpaid
	 * and the "paid?" panel stays up for another try.
	 */
	private void pay() {
		mBtnBuy.setVisibility(View.GONE);
		mLayoutPay.setVisibility(View.VISIBLE);
		showToast("暂时无法连接支付服务，订单" + mOrderNo + "尚未支付");
	}

	/**
	 * Created in onCreate, so messages are handled on the main thread. The API callbacks post here
	 * so that pay() and finish() run there.
	 */
	@SuppressLint("HandlerLeak")
	class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ORDER_ADDED:
				mOrderNo = (String) msg.obj;
				pay();
				break;
			case HANDLER_ORDER_STATUS:
				// The constant comes first in equals, so a null status counts as unpaid.
				if (STATUS_PAID.equals(msg.obj)) {
					showToast("支付成功");
					if (ProductDetailsActivity.mActivities != null) {
						for (Activity activity : ProductDetailsActivity.mActivities) {
							activity.finish();
						}
						// Cleared after every listed screen has been told to finish.
						ProductDetailsActivity.mActivities.clear();
					}
					finish();
				} else {
					showToast("订单尚未支付");
				}
				break;
			}
		}
	}

	class AddOrderCallback extends ApiRequestImpl<AddOrder> {

		@Override
		public TypeReference<AddOrder> getTypeReference() {
			return new TypeReference<AddOrder>() {
			};
		}

		@Override
		public void onSuccess(AddOrder response) {
			// The handler is passed so the dialog can be dismissed on its thread.
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			mHandler.obtainMessage(HANDLER_ORDER_ADDED, response.getOrderNo()).sendToTarget();
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast(TextUtils.isEmpty(message) ? "提交订单失败" : message);
		}
	}

	class OrderStatusCallback extends ApiRequestImpl<OrderStatus> {

		@Override
		public TypeReference<OrderStatus> getTypeReference() {
			return new TypeReference<OrderStatus>() {
			};
		}

		@Override
		public void onSuccess(OrderStatus response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			mHandler.obtainMessage(HANDLER_ORDER_STATUS, response.getStatus()).sendToTarget();
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast(TextUtils.isEmpty(message) ? "查询订单状态失败" : message);
		}
	}
}
