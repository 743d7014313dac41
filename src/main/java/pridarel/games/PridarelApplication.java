/*
 * Installs MultiDex as soon as the base context is attached, before other application code runs.
 */
package pridarel.games;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class PridarelApplication extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
