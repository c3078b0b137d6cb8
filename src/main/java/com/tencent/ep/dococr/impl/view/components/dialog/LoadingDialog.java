/*
 * Shows a full-screen, centred loading dialog with an endlessly spinning image and a text line
 * taken from DialogParams or a default string. The constructor sets window features and content,
 * onCreate fills the views and starts the spin, and dismiss stops it.
 */
package com.tencent.ep.dococr.impl.view.components.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogParams;

public class LoadingDialog extends BaseDialog
{

	public static final String TAG = "LoadingDialog";

	private ImageView mImg;

	public LoadingDialog( Context context, DialogParams params )
	{
		super(context);
		// Window features must be requested before setContentView, which is why installContent
		// runs first; reversing the two makes Android throw.
		installContent();
		mWindow.setContentView(R.layout.loadingDialog);
		// setupView reads these params when onCreate runs, so they must be non-null before the
		// first show().
		mDialogParams = params;

	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
		//修改Dialog显示的位置
		getWindow().setGravity( Gravity.CENTER );
		setupView();
		startAmin();
	}

	@Override
	public void onWindowAttributesChanged( WindowManager.LayoutParams params )
	{
		// Applied on every attribute change, so the window stays full screen and centred whatever
		// size a caller sets.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		super.onWindowAttributesChanged( params );
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onStart() {
        super.onStart();
	}

	private void startAmin() {

		if(mImg != null){
			// Posted so the animation starts only once the image view is attached.
			mImg.post(new Runnable() {
				@Override
				public void run() {
					// The pivot sits at half the image's own width and height, so it spins about
					// its centre; one turn takes 2000 ms and repeats forever at constant speed.
					RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
							Animation.RELATIVE_TO_SELF,0.5f,
							Animation.RELATIVE_TO_SELF,0.5f);
					rotateAnimation.setDuration(2000);
					rotateAnimation.setRepeatMode(Animation.RESTART);
					rotateAnimation.setRepeatCount(Animation.INFINITE);
					LinearInterpolator interpolator = new LinearInterpolator();//线性插入
					rotateAnimation.setInterpolator(interpolator);
					mImg.startAnimation(rotateAnimation);
				}
			});
		}
	}

	private void installContent()
	{
		mWindow.requestFeature( 1 );
		mWindow.setBackgroundDrawableResource( R.drawable.dialogBackground);
	}

	private void setupView(){
		mImg = (ImageView)findViewById( R.id.loadingImage );

		CharSequence message = this.mDialogParams.message;

		// A null or empty message falls back to the default loading string.
		if ( ( message != null ) && !( message.toString().equals( "" ) ) )
		{
			TextView textMsg = (TextView)findViewById( R.id.loadingText );
			textMsg.setText( message );
		}else{
			TextView textMsg = (TextView)findViewById( R.id.loadingText );
			textMsg.setText( R.string.defaultLoading );
		}

		if ( this.mDialogParams.cancelListener != null )
		{
			setOnCancelListener( this.mDialogParams.cancelListener );
		}

		// Set during onCreate, so the params' cancelable value replaces any setCancelable call
		// made before the first show.
		setCancelable( this.mDialogParams.cancelable );
	}

	@Override
	public void dismiss(){
		super.dismiss();
		// The image is found only in onCreate, so a dialog never shown skips this.
		if(mImg != null){
			mImg.clearAnimation();
		}
	}

	@Override
	public void show() {
		super.show();
	}
}
