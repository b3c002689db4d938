package com.zaldevik.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldevik.android.ui.TroubleFragment;
import com.zaldevik.android.util.UiUtils;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import javax.inject.Inject;

/**
 * Hosts TroubleFragment and provides the injector its fragments use through HasAndroidInjector.
 */
public class TroubleActivity extends AppCompatActivity implements HasAndroidInjector {

	@Inject
	DispatchingAndroidInjector<Object> dispatchingAndroidInjector;

	public static final String TAG = "rt:TroubleActivity";

	@Override
	public AndroidInjector<Object> androidInjector() {
		return this.dispatchingAndroidInjector;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the layout inflates with it.
		UiUtils.setTheme(this);

		setContentView(R.layout.trouble_activity);

		final TroubleFragment troubleFragment = TroubleFragment.newInstance();
		// Replace runs on every onCreate, so a recreated activity gets a fresh fragment in the
		// container.
		getSupportFragmentManager().beginTransaction().replace(R.id.troubleContainer, troubleFragment).commit();
	}

}
