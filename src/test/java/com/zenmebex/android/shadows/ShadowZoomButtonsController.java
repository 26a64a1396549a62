package com.zenmebex.android.shadows;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test shadow: Robolectric's own one skips the real constructor, so osmdroid's MapView zoom
 * calls hit a null field. This one runs the real constructor.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {
	@RealObject
	ZoomButtonsController realObject;

	@Implementation
	protected void __constructor__(View ownerView) {
		Shadow.invokeConstructor(ZoomButtonsController.class, realObject,
				ClassParameter.from(View.class, ownerView));
	}
}
