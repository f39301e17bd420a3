// Stands in for the Baidu panorama SDK's com.baidu.lbsapi.panoramaview.PanoramaView: a plain view (it
// draws no imagery). The panorama key is refused (see BMapManager), so asked to show the panorama at a
// point, it reports to its listener on the main looper that loading began, then failed.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {

	public enum ImageDefinition {
		ImageDefinitionHigh
	}

	private PanoramaViewListener listener;

	public PanoramaView(Context context) {
		super(context);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Image sharpness; there are no images here. */
	public void setPanoramaImageLevel(ImageDefinition level) {
	}

	public void setPanoramaViewListener(PanoramaViewListener listener) {
		this.listener = listener;
	}

	public void setPanorama(double lon, double lat) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoadPanoramaBegin();
					listener.onLoadPanoramaError("key refused");
				}
			}
		});
	}
}
