/*
 * Gives a progress bar a 5 dp minimum height. When it is inflated from XML without a numeric
 * progressDrawable, it also gets a layered drawable with a plain colour behind a
 * GradientBarDrawable.
 */
package uilib.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tencent.belnonor.apps.rubbishclean.ui.GradientBarDrawable;

import uilib.xComponents.xDialog.DensityUtils;

public class QProgressBar extends ProgressBar
{

	public QProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initStyle(attrs);
	}

	private void initStyle(AttributeSet attrs)
	{
		int minHeight = DensityUtils.dip2px(context, 5F);
		this.setMinimumHeight(minHeight);

		if (attrs != null)
		{
			int resId = getResourceIdAttribute(attrs, "progressDrawable");
			if (resId == 0)
			{
				ColorDrawable db = new ColorDrawable(0x33000000);
				GradientBarDrawable cornerad = new GradientBarDrawable();

				LayerDrawable gradientLayerDrawable = new LayerDrawable(new Drawable[] {
						db, cornerad });
				// Tagging the layers with the background and progress ids lets ProgressBar find
				// the layer it clips to the current progress.
				gradientLayerDrawable.setId(0, android.R.id.background);
				gradientLayerDrawable.setId(1, android.R.id.progress);
				this.setProgressDrawable(gradientLayerDrawable);
			}
		}
	}

	private int getResourceIdAttribute(AttributeSet set, String name)
	{
		int id = 0;

		String value = set.getAttributeValue("http://schemas.android.com/apk/res/android", name);
		// Only a value of the form @ plus digits is parsed, so "@123" yields 123. A named
		// reference such as "@drawable/x" throws NumberFormatException, which is logged. The
		// method then returns 0, and that selects the built-in drawable.
		if (value != null && value.startsWith("@"))
		{
			try
			{
				String idStr = (String) (value.subSequence(1, value.length()));
				id = Integer.valueOf(idStr);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}

		return id;
	}

	protected Context context;

}
