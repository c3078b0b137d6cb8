/*
 * Screen that loads contacts through ContactUtil on a background thread, lists them with check
 * boxes, and returns the keys of the checked contacts to its caller. Load results and selection
 * changes reach the main thread as Handler messages. Message 1 carries the loaded list, while 16
 * and 17 raise or lower a running selectedCount that drives the confirm button label and the
 * select-all icon. The select-all row toggles every item at once. The confirm button puts the keys
 * in a "contact_ids" string list and finishes with RESULT_OK. onCreate must create the adapter
 * before loadContacts starts, because the worker thread builds items through it.
 */
package com.tencent.belnonor.ui.packcontact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectContactsActivy
    extends Activity
{

    public SelectContactsActivy()
    {
        selectedCount = 0;
        // The no-argument Handler binds to the looper of the thread creating the activity, and it
        // exists before onCreate passes it to the adapter.
        handler = new Handler( ) {

            public void handleMessage( Message msg )
            {
                // Messages that arrive after onDestroy are dropped, because onDestroy sets adapter
                // to null.
                if ( msg != null && adapter != null )
                {
                    switch ( msg.what )
                    {
                        case 1: // '\001'
                            // The loader sends message 1 once per load, including an empty list
                            // when nothing was found.
                            progressDialog.dismiss();
                            List list = (List) msg.obj;
                            // An empty result only reveals the "none" text; the bottom bar and the
                            // adapter's items are left as they were.
                            if ( list == null || list.size() == 0 )
                            {
                                findViewById( R.id.select_contact_none_tv ).setVisibility( View.VISIBLE );
                            } else
                            {
                                findViewById( R.id.select_contact_bottom ).setVisibility( View.VISIBLE );
                                adapter.setItems( list );
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 16: // '\020'
                            // Each 16 adds one and each 17 removes one. The count is never
                            // recomputed from the items, so it stays correct only if every check
                            // change sends exactly one message.
                            selectedCount++;
                            updateConfirmButton( selectedCount, adapter.getCount() );
                            break;
                        case 17: // '\021'
                            selectedCount--;
                            updateConfirmButton( selectedCount, adapter.getCount() );
                            break;
                    }
                }
            }
        };
    }

    /**
     * The label is the confirm text followed by the count in brackets, so 3 selected appends
     * "(3)". The button is enabled only when something is selected and the list is non-empty. The
     * select-all icon shows the selected state whenever selected equals total, which includes 0 of
     * 0.
     */
    private void updateConfirmButton( int selected, int total )
    {
        confirmButton.setText( (new StringBuilder( String.valueOf( getString( R.string.pack_contacts_confirm_pack ) ) )).append( "(" ).append( selected ).append( ")" ).toString() );
        confirmButton.setEnabled( selected != 0 && total != 0 );
        if ( selected == total )
            selectAllText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.select_icon_whlie, 0 );
        else
            selectAllText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.discard_select, 0 );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.select_contacts_layout );
        setupTopBar();
        // The adapter receives the same handler that the loader thread posts its results to.
        adapter = new ContactSelectAdapter( this, handler );
        ListView listView = (ListView) findViewById( R.id.select_contact_listview );
        listView.setDivider( null );
        listView.setAdapter( adapter );
        selectAllText = (TextView) findViewById( R.id.selct_contact_all_select_tip );
        findViewById( R.id.realtivelayout_select_all ).setOnClickListener( new android.view.View.OnClickListener() {

            public void onClick( View v )
            {
                // If not every item is selected, a tap selects all; if every item already is, it
                // clears all. For example, with 3 of 5 checked, select is true and all 5 become
                // checked; with 5 of 5, all are cleared.
                boolean select = selectedCount != adapter.getCount();
                ContactSelectAdapter.ContactItem item;
                // The update clause runs after each body, so every item fetched by next() gets
                // checked = select. Plain field writes send no 16 or 17 messages, which is why the
                // count is set directly below.
                for ( Iterator iterator = adapter.getItems().iterator(); iterator.hasNext(); item.checked = select )
                    item = (ContactSelectAdapter.ContactItem) iterator.next();

                if ( select )
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.select_icon_whlie, 0 );
                else
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.discard_select, 0 );
                selectedCount = select ? adapter.getCount() : 0;
                updateConfirmButton( selectedCount, adapter.getCount() );
                adapter.notifyDataSetChanged();
            }

        }
        );
        confirmButton = (Button) findViewById( R.id.pack_contact_btn );
        confirmButton.setOnClickListener( new android.view.View.OnClickListener() {

            public void onClick( View v )
            {
                PerfStatsDelegate.recordCount( 30065 );
                PerfStatsDelegate.recordCount( 30186 );
                List items = adapter.getItems();
                List selectedItems = new ArrayList();
                try
                {
                    ContactSelectAdapter.ContactItem item;
                    for ( Iterator iterator = items.iterator(); iterator.hasNext(); )
                    {
                        item = (ContactSelectAdapter.ContactItem) iterator.next();
                        // Only checked items contribute their key, in list order.
                        if ( item.checked )
                            selectedItems.add( item.key );
                    }

                    Intent intent = new Intent();
                    // The cast holds because selectedItems is created as an ArrayList just above,
                    // and putStringArrayListExtra needs that type.
                    intent.putStringArrayListExtra( "contact_ids", (ArrayList) selectedItems );
                    // -1 is RESULT_OK. The activity finishes only if the list was built without an
                    // exception; otherwise the error is logged and the screen stays open.
                    setResult( -1, intent );
                    finish();
                }
                catch ( Exception e )
                {
                    Logger.e( "SelectContactsActivy", e.getMessage() );
                }
            }

        }
        );
        loadContacts();
    }

    private void loadContacts()
    {
        // The dialog is registered under this activity's class, which lets onDestroy close it
        // through DialogManager.dismissAll.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder( this, SelectContactsActivy.class );
        // The dialog cannot be cancelled, so it stays up until message 1 dismisses it or onDestroy
        // dismisses it.
        builder.setMessageRes( R.string.loading ).setCancelable( false );
        progressDialog = builder.create( 3 );
        progressDialog.show();
        (new Thread( new Runnable() {

            public void run()
            {
                // Runs off the main thread, so results go back only as handler messages and no
                // view is touched here.
                List allContacts = ContactUtil.getFilteredContacts( false );
                List contactItems = new ArrayList();
                // A null result still sends message 1, with an empty list, so the progress dialog
                // is dismissed.
                if ( allContacts == null )
                    handler.sendMessage( handler.obtainMessage( 1, contactItems ) );
                else
                {
                    // If wrapping fails partway through, the items built so far are still sent.
                    try
                    {
                        SyncItem item;
                        // adapter.new creates inner ContactItem instances tied to the current
                        // adapter. The update clause adds each item after next() has fetched it.
                        for ( Iterator iterator = allContacts.iterator(); iterator.hasNext(); contactItems.add( adapter.new ContactItem( item ) ) )
                            item = (SyncItem) iterator.next();

                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                    handler.sendMessage( handler.obtainMessage( 1, contactItems ) );
                }
            }

        }
        ) ).start();
    }

    private final void setupTopBar()
    {
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) findViewById( R.id.select_top_bar );
        androidLTopbar.setTitleText( R.string.pack_contacts_choose_p );
        // The back arrow only finishes, so no result is set and the caller receives
        // RESULT_CANCELED.
        androidLTopbar.setLeftImageView( true, new android.view.View.OnClickListener() {

            public void onClick( View v )
            {
                finish();
            }
        }, R.drawable.topbar_back_def );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        adapter.clearItems();
        adapter = null;
        // Closes the loading dialog if the activity is destroyed before message 1 arrives.
        DialogManager.dismissAll( SelectContactsActivy.class );
    }

    private ContactSelectAdapter adapter;
    private Button confirmButton;
    private Dialog progressDialog;
    /**
     * Running count of checked items, kept in step by messages 16 and 17 and by select-all.
     */
    private int selectedCount;
    private TextView selectAllText;
    private Handler handler;
}
