/*
 * Hosts a payment fragment found by tag in layout ae and forwards activity results and the back
 * key to it. Both start methods launch it with request code 9981, put the caller's label in the
 * startActivityFrom extra, and do nothing when resource R.bool.l is false; they differ only in the
 * transition animation.
 */
package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belribex.lolicam.BaseActivity;
import com.belribex.macaronpink.R;

public class PaymentActivity extends BaseActivity
{
	public static void startWithAnim(Activity activity, String from)
	{
		if (!activity.getResources().getBoolean(R.bool.l))
			return;

		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra("startActivityFrom", from);
		activity.startActivityForResult(intent, 9981);
		activity.overridePendingTransition(R.anim.s, R.anim.t);
	}

	public static void startWithoutAnim(Activity activity, String from)
	{
		if (!activity.getResources().getBoolean(R.bool.l))
			return;

		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra("startActivityFrom", from);
		activity.startActivityForResult(intent, 9981);
		activity.overridePendingTransition(0, 0);
	}

	@Override
	protected final void initData()
	{

	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ae);
		initViews();
	}

	@Override
	protected final void initViews()
	{
		initTitleBar(true, 1);
		// The lookup needs the layout to declare a fragment tagged "PaymentFragment", so initViews
		// runs after setContentView.
		this.fragment = ((PaymentFragment)getSupportFragmentManager().findFragmentByTag("PaymentFragment"));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		this.fragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back is consumed and routed to finishPayment instead of closing the activity; other keys
	 * return false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.fragment.finishPayment();
			return true;
		}
		return false;
	}

	private PaymentFragment fragment;
}
