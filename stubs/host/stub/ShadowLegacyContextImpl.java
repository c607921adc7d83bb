/*
 * Host stand-in: Robolectric refuses every implicit service intent, where the platform refuses
 * them only for apps that target API 21 or later. This app targets 19 (MoreActivity starts
 * UpdateService by its action), so the platform's rule is kept here.
 */
package stub;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class ShadowLegacyContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
