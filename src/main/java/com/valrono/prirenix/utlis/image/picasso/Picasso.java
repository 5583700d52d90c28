package com.valrono.prirenix.utlis.image.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Image loading entry point for the app. Callers keep this package's Callback and Transformation;
 * the served com.squareup.picasso library does the fetching, decoding and caching.
 */
public class Picasso {

	/** Where a loaded image came from. */
	public enum LoadedFrom {
		MEMORY, DISK, NETWORK
	}

	/**
	 * Targets of views that are not ImageViews, one per view. The served Picasso keeps targets only
	 * weakly, so they are held here until the view itself is collected.
	 */
	private static final Map<View, com.squareup.picasso.Target> backgroundTargets = new WeakHashMap<View, com.squareup.picasso.Target>();

	private final com.squareup.picasso.Picasso picasso;

	private Picasso(com.squareup.picasso.Picasso picasso) {
		this.picasso = picasso;
	}

	public static Picasso with(Context context) {
		return new Picasso(com.squareup.picasso.Picasso.with(context));
	}

	public RequestCreator load(String path) {
		return new RequestCreator(picasso, picasso.load(path));
	}

	public RequestCreator load(File file) {
		return new RequestCreator(picasso, picasso.load(file));
	}

	public static class RequestCreator {
		private final com.squareup.picasso.Picasso picasso;
		private final com.squareup.picasso.RequestCreator creator;

		private RequestCreator(com.squareup.picasso.Picasso picasso, com.squareup.picasso.RequestCreator creator) {
			this.picasso = picasso;
			this.creator = creator;
		}

		public RequestCreator resize(int targetWidth, int targetHeight) {
			creator.resize(targetWidth, targetHeight);
			return this;
		}

		public RequestCreator transform(final Transformation transformation) {
			creator.transform(new com.squareup.picasso.Transformation() {
				@Override
				public Bitmap transform(Bitmap source) {
					return transformation.transform(source);
				}

				@Override
				public String key() {
					return transformation.key();
				}
			});
			return this;
		}

		/** Loads into the caches without showing the image. */
		public void fetch() {
			creator.fetch();
		}

		public void into(View view) {
			into(view, null);
		}

		/**
		 * An ImageView gets the image as its content; any other view gets it as its background.
		 */
		public void into(View view, final Callback callback) {
			if (view instanceof ImageView) {
				creator.into((ImageView) view, callback == null ? null : new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						callback.onSuccess();
					}

					@Override
					public void onError() {
						callback.onError();
					}
				});
			} else {
				BackgroundTarget target = new BackgroundTarget(view, callback);
				com.squareup.picasso.Target old = backgroundTargets.put(view, target);
				if (old != null) {
					picasso.cancelRequest(old);
				}
				creator.into(target);
			}
		}
	}

	private static class BackgroundTarget implements com.squareup.picasso.Target {
		/** Weak, so the map entry that holds this target does not keep its view alive. */
		private final WeakReference<View> viewRef;
		private final Callback callback;

		BackgroundTarget(View view, Callback callback) {
			this.viewRef = new WeakReference<View>(view);
			this.callback = callback;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
			View view = viewRef.get();
			if (view != null) {
				view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
			}
			if (callback != null) {
				callback.onSuccess();
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			if (callback != null) {
				callback.onError();
			}
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	}
}
