/*
 * Shows an avatar as a Lottie animation whose composition depends on an AvatarState. The four
 * built-in compositions are static fields, parsed from JSON assets on a background task and shared
 * by every instance. When loading ends, the task posts showState with the last recorded state to
 * the main thread. Until then showState only records the state and returns false. The animation's
 * minimum height follows the composition's aspect ratio for the current width, recomputed on each
 * state change and whenever layout bounds change.
 */
package uilib.components.card;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import helper.ResourceHelper;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.TextDelegate;

import executor.BackgroundExecutor;
import com.tencent.belnonor.R;
import service.ServiceLocator;

import java.io.IOException;
import java.io.InputStream;

public class XAvatarGuide extends RelativeLayout
{
	private static final String TAG = "XAvatarGuide";
	final private Context context;

	public enum AvatarState
	{
		DEFAULT,
		VIP,
		WARNING,
		DANGER,
		CUSTOMER_DEFINE
	}

	private LottieAnimationView lottieView;
	private RelativeLayout container;

	/**
	 * Shared by all instances and filled lazily by loadAnimations; null means not loaded yet or
	 * loading failed.
	 */
	private static LottieComposition vipComposition;
	private static LottieComposition warningComposition;
	private static LottieComposition dangerComposition;
	private static LottieComposition defaultComposition;
	private LottieComposition customerComposition;
	/**
	 * Composition last applied to lottieView; adjustHeight reads its bounds.
	 */
	private LottieComposition currentComposition;

	private TextDelegate textDelegate;
	private AvatarState state = AvatarState.DEFAULT;

	/**
	 * When false, the image delegate withholds img_2.png, so that layer renders without its
	 * bitmap.
	 */
	private boolean imageAssetsEnabled = true;

	public XAvatarGuide(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public XAvatarGuide(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Decodes an asset path into a bitmap, with 480 dpi recorded as the source density. Any
	 * failure, including a missing file, is printed and yields null, which the caller treats as a
	 * cue to try another context.
	 */
	private static Bitmap loadAssetBitmap(Context context, String fullfilename)
	{
		Bitmap bitmap = null;
		AssetManager assets = null;
		InputStream instream = null;
		try
		{
			assets = context.getResources().getAssets();
			instream = assets.open(fullfilename);
			// decode image as Bitmap
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = true;
			opts.inDensity = 480;
			bitmap = BitmapFactory.decodeStream(instream, null, opts);
			instream.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Loading is started first, but its result is posted to the main looper, so when the view is
	 * built on the main thread lottieView is assigned before showState runs.
	 */
	private void initViews()
	{
		loadAnimations();
		RelativeLayout rl = (RelativeLayout) ResourceHelper.inflate(R.layout.layout_x_avatar_guide, null);
		lottieView = (LottieAnimationView) rl.findViewById(R.id.lottie_view);

		lottieView.setFontAssetDelegate(new FontAssetDelegate()
		{
			@Override
			public Typeface fetchFont(String fontFamily)
			{
				// Every font family an animation requests resolves to the default bold typeface.
				return Typeface.DEFAULT_BOLD;
			}
		});

		lottieView.setImageAssetDelegate(new ImageAssetDelegate()
		{
			@Override
			public Bitmap fetchBitmap(LottieImageAsset asset)
			{
				if (!imageAssetsEnabled && asset.getFileName().compareTo("img_2.png") == 0)
				{
					return null;
				}

				// Assets are looked up through the application context first and the view's own
				// context second.
				Bitmap bitmap = loadAssetBitmap(ResourceHelper.getAppContext(), asset.getDirName() + asset.getFileName());
				if (bitmap == null)
					bitmap = loadAssetBitmap(context, asset.getDirName() + asset.getFileName());

				return bitmap;
			}
		});
		// Kept in a field so the animation's text layers can be replaced later through the same
		// delegate.
		textDelegate = new TextDelegate(lottieView);
		lottieView.setTextDelegate(textDelegate);

		container = (RelativeLayout) rl.findViewById(R.id.avatar_container);
		addView(rl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Returns true only when the state's composition is loaded; the state is recorded either way
	 * so the loader can apply it later. For example, DANGER requested before parsing finishes
	 * returns false, then appears once the loader posts showState(DANGER).
	 */
	public boolean showState(AvatarState state)
	{
		LottieComposition composition = null;
		switch (state)
		{
			case DEFAULT:
				composition = defaultComposition;
				break;
			case VIP:
				composition = vipComposition;
				break;
			case WARNING:
				composition = warningComposition;
				break;
			case DANGER:
				composition = dangerComposition;
				break;
			case CUSTOMER_DEFINE:
				composition = customerComposition;
				break;
		}

		if (composition != null)
		{
			currentComposition = composition;
			lottieView.setComposition(composition);
			adjustHeight();
			setState(state);
			return true;
		}
		else
		{
			setState(state);
			return false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Width is known only after layout, so the height is recomputed whenever bounds change.
		if (changed)
		{
			adjustHeight();
		}
	}

	private void adjustHeight()
	{
		if (currentComposition != null)
		{
			Rect rect = currentComposition.getBounds();
			int width = lottieView.getWidth();
			if (width > 0)
			{
				// Height keeps the composition's aspect ratio, rounded up: width 1080 with bounds
				// right 750 and bottom 400 gives ceil(1080 * 400 / 750) = 576. A width of 0 before
				// layout is skipped.
				int h = (int) Math.ceil((float) width * rect.bottom / rect.right);
				lottieView.setMinimumHeight(h);
			}
		}
	}

	private void loadAnimations()
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				Resources res = ResourceHelper.getAppContext().getApplicationContext().getResources();
				InputStream inputStream = null;
				try
				{
					// Each composition is parsed only while still null, so later instances reuse
					// earlier results. An IOException stops the remaining loads and skips the
					// posted showState.
					if (vipComposition == null)
					{
						inputStream = res.getAssets().open("avatar_vip.json");
						vipComposition = LottieComposition.Factory.fromInputStreamSync(inputStream);
					}
					if (warningComposition == null)
					{
						inputStream = res.getAssets().open("avatar_warning.json");
						warningComposition = LottieComposition.Factory.fromInputStreamSync(inputStream);
					}
					if (dangerComposition == null)
					{
						inputStream = res.getAssets().open("avatar_danger.json");
						dangerComposition = LottieComposition.Factory.fromInputStreamSync(inputStream);
					}
					if (defaultComposition == null)
					{
						inputStream = res.getAssets().open("avatar_default.json");
						defaultComposition = LottieComposition.Factory.fromInputStreamSync(inputStream);
					}

					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							showState(state);
						}
					});
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};
		// Runs on the BackgroundExecutor when ServiceLocator provides one, otherwise on a new
		// thread with the same name.
		BackgroundExecutor executor = ServiceLocator.get(BackgroundExecutor.class);
		if (executor != null)
			executor.execute(task, "load_lottie");
		else
			new Thread(task, "load_lottie").start();

	}

	private void setState(AvatarState state)
	{
		this.state = state;
	}
}
