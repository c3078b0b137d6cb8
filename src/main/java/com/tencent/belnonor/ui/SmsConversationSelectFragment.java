package com.tencent.belnonor.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.sms.SmsBackupController;
import com.tencent.belnonor.ui.sms.SmsConversationController;
import com.tencent.belnonor.ui.sms.SmsRestoreController;

/**
 * Lists SMS conversations to pick from. Backup or restore behaviour follows the host activity's
 * mode.
 */
public class SmsConversationSelectFragment extends Fragment
{
	private Activity activity;
	private View view;
	private boolean isSmsBackup;
	private SmsConversationController presenter = null;

    @Override
    public void onAttach( Activity activity )
    {
       super.onAttach( activity );
       this.activity = activity;
    }
    
    @Override
    public void d( Bundle savedInstanceState )
    {
       super.d( savedInstanceState );
       
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
    	// Inflates with the stored activity's inflater instead of the one passed in. The view is
    	// kept for the presenter.
    	view = activity.getLayoutInflater().inflate(R.layout.layout_sms_conversation_select, container, false);
    	return view;
    }
    

    @Override
    public void p( )
    {
       super.p( );
       
    }

    @Override
    public void n( )
    {
       super.n( );
    }

    @Override
    public void e( Bundle savedInstanceState )
    {
       super.e( savedInstanceState );
       
       //set content
       isSmsBackup = ((SmsBackupAndRestoreFragmentActivity)activity).isRestoreMode();
       // The presenter uses the view stored by onCreateView, so that must have run first.
       presenter = isSmsBackup ? new SmsRestoreController(activity, view) : new SmsBackupController(activity, view);
       presenter.initAndLoad();
    }


    @Override
    public void m( )
    {
       super.m( );
       
    }


    @Override
    public void l( )
    {
       super.l( );
    }


    @Override
    public void k( )
    {
       super.k( );

    }
}
