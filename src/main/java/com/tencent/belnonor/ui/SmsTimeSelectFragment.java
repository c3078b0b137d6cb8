/*
 * Shows the SMS time-range selector. After the host activity is created, it picks a restore or
 * backup selector based on the host's getIsRestore. It then selects the default range and loads
 * the counts. retryRestore re-runs the selector's action. The other lifecycle overrides only call
 * super.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.R;
import sms.backup.SmsBackupTimeSelector;
import sms.backup.SmsRestoreTimeSelector;
import sms.backup.SmsTimeSelectBase;

public class SmsTimeSelectFragment extends Fragment
{
	private Activity activity;
	private View view;
	private boolean isSmsBackup;
	private SmsTimeSelectBase presenter = null;
	
    @Override
    public void onAttach( Activity activity )
    {
       super.onAttach( activity );
       // Kept for inflating the layout and for casting to SmsBackupAndRestoreFragmentActivity in
       // onActivityCreated.
       this.activity = activity;

    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
       super.onCreate( savedInstanceState );
       
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
    	// Inflates with the activity's inflater. The view is kept for the selector built in
    	// onActivityCreated.
    	view = activity.getLayoutInflater().inflate(R.layout.layout_sms_time_select, container, false);
    	return view;
    }
    
    @Override
    public void onStart( )
    {
       super.onStart( );
       
    }
	 
    @Override
    public void onResume( )
    {
       super.onResume( );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
       super.onActivityCreated( savedInstanceState );
       
       //set content
       isSmsBackup = ((SmsBackupAndRestoreFragmentActivity)activity).getIsRestore();
       // True from getIsRestore picks the restore selector. The view must already exist from
       // onCreateView.
       presenter = isSmsBackup ? new SmsRestoreTimeSelector(activity, view) : new SmsBackupTimeSelector(activity, view);
       // The default range is selected before the counts are loaded.
       presenter.selectDefault();
       presenter.loadCounts();
       
    }

    @Override
    public void onPause( )
    {
       super.onPause( );
       
    }


    @Override
    public void onStop( )
    {
       super.onStop( );
      
    }

    @Override
    public void onDestroy( )
    {
       super.onDestroy( );

    }

    /**
     * Runs the restore again, used by the host after this app became the default SMS app.
     */
    public void retryRestore()
    {
       // Ignored until onActivityCreated has created the selector.
       if (presenter != null) {
          presenter.startAction();
       }
    }
}
