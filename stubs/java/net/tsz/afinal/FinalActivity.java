/* Stand-in for afinal's FinalActivity (small working replacement): injects @ViewInject views and wires click methods by reflection. */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(final Object source, View sourceView) {
		for (Field field : source.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				if (field.get(source) != null) {
					continue;
				}
				View view = sourceView.findViewById(inject.id());
				field.set(source, view);
				final String click = inject.click();
				if (view != null && click.length() > 0) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Method m = source.getClass().getDeclaredMethod(click, View.class);
								m.setAccessible(true);
								m.invoke(source, v);
							} catch (Exception e) {
								throw new RuntimeException(click, e);
							}
						}
					});
				}
			} catch (Exception e) {
				Log.w("FinalActivity", field.getName(), e);
			}
		}
	}
}
