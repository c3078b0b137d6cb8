/*
 * Shows the end-of-transfer summary. onCreate reads a TransferStatusMsg from the launching
 * intent's extras and walks its per-type TransferResult list. For each data type it fills one row
 * with success and failure counts, while summing a size figure into totalSize. It then picks a
 * header from the message's final result (failed, cancelled or anything else) and shows a matching
 * DialogHelper layout through dismissDialog and showFinalStatus. Finally it signals senderExit on
 * the client logic from LogicFactory. Both the back key and the back button route through
 * returnToChooser, which opens ChooseActivity and closes this screen.
 */
package com.tencent.transfer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.beacon.event.UserAction;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.access.TransferResult;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferRes;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import dialog.DialogHelper;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.ui.bussiness.ErrorCode2Wording;
import com.tencent.belnonor.R;

/**
 * Each of the nine data types has the same six views: a row, a success part, a failure part, a
 * count text, a fail count text and a tag text. All are looked up once in onCreate and written
 * only there, so the screen never refreshes after creation.
 */
public class ClientFinishActivity extends Activity {

	/**
	 * Result message read from the launching intent in onCreate. It stays null when the intent
	 * carries no extras, and then no row or header is filled.
	 */
	private TransferStatusMsg transferResult = null;

	/**
	 * Outer row per data type, made visible only when a result of that type is processed. Rows for
	 * types that never appear keep the visibility the layout gives them.
	 */
	private LinearLayout contactLayout = null;
	private LinearLayout callLogLayout = null;
	private LinearLayout smsLayout = null;
	private LinearLayout calendarLayout = null;
	private LinearLayout bookmarkLayout = null;
	private LinearLayout photoLayout = null;
	private LinearLayout musicLayout = null;
	private LinearLayout videoLayout = null;
	private LinearLayout softwareLayout = null;

	/**
	 * Success part of each row. It is shown on TRANSFER_SUCC, or when the type ended without it
	 * but with at least one item succeeded.
	 */
	private RelativeLayout contactSuccessLayout = null;
    private RelativeLayout callLogSuccessLayout = null;
    private RelativeLayout smsSuccessLayout = null;
    private RelativeLayout calendarSuccessLayout = null;
    private RelativeLayout bookmarkSuccessLayout = null;
    private RelativeLayout photoSuccessLayout = null;
    private RelativeLayout musicSuccessLayout = null;
    private RelativeLayout videoSuccessLayout = null;
    private RelativeLayout softwareSuccessLayout = null;

    /**
     * Failure part of each row. It is shown when the type did not reach its end, ended with
     * nothing succeeded, or ended with fewer successes than items.
     */
    private RelativeLayout contactFailLayout = null;
    private RelativeLayout callLogFailLayout = null;
    private RelativeLayout smsFailLayout = null;
    private RelativeLayout calendarFailLayout = null;
    private RelativeLayout bookmarkFailLayout = null;
    private RelativeLayout photoFailLayout = null;
    private RelativeLayout musicFailLayout = null;
    private RelativeLayout videoFailLayout = null;
    private RelativeLayout softwareFailLayout = null;
    
    /**
     * Number in the success part. Contacts, call log, calendar, bookmarks and SMS always show
     * getSuccNum here. Music, photo, software and video show getAll on full success.
     */
    private TextView contactCountText = null;
    private TextView callLogCountText = null;
    private TextView smsCountText = null;
    private TextView calendarCountText = null;
    private TextView bookmarkCountText = null;
    private TextView photoCountText = null;
    private TextView musicCountText = null;
    private TextView videoCountText = null;
    private TextView softwareCountText = null;
    
    /**
     * Number in the failure part: getAll minus getSuccNum, a fixed "0", or getAll when nothing
     * succeeded. In the not-ended branch it is only made visible and gets no new text.
     */
    private TextView contactFailCountText = null;
    private TextView callLogFailCountText = null;
    private TextView smsFailCountText = null;
    private TextView calendarFailCountText = null;
    private TextView bookmarkFailCountText = null;
    private TextView photoFailCountText = null;
    private TextView musicFailCountText = null;
    private TextView videoFailCountText = null;
    private TextView softwareFailCountText = null;
    
    /**
     * Extra label made visible only when the type ended without TRANSFER_SUCC but with at least
     * one success, even if no item failed.
     */
    private TextView contactTagText = null;
    private TextView callLogTagText = null;
    private TextView smsTagText = null;
    private TextView calendarTagText = null;
    private TextView bookmarkTagText = null;
    private TextView photoTagText = null;
    private TextView musicTagText = null;
    private TextView videoTagText = null;
    private TextView softwareTagText = null;
    
    /**
     * Size figure summed during the result walk, which the header prints as kilobytes. Contacts,
     * call log, calendar, bookmarks and SMS add their success count. Media types add getAllFlow on
     * full success or getFlow on partial success.
     */
    private int totalSize = 0;
    /**
     * Created on the first showFinalStatus call and reused afterwards; dismissDialog skips it
     * while it is still null.
     */
    private DialogHelper dialogHelper;

    /**
     * Does all of the screen's work in one pass: binds views, fills rows, sets the header and
     * dialog, then signals senderExit. Nothing is recomputed later, so showing another result
     * needs a new launch of this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; otherwise every lookup
        // returns null and the first setVisibility throws.
        setContentView(R.layout.d);

        ((RelativeLayout) findViewById(R.id.bj)).setBackgroundColor(getResources().getColor(
                R.dimen.o));

        // The starter must put a TransferStatusMsg under the key "INTENT_EXTRA_RESULT_MESSAGE". A
        // different Serializable under that key makes the cast throw, and a missing key leaves
        // transferResult null.
        Intent starter = getIntent();
        Bundle extras = starter.getExtras();
        if (extras != null) {
            this.transferResult = (TransferStatusMsg) extras
                .getSerializable("INTENT_EXTRA_RESULT_MESSAGE");
        }

        ((Button) findViewById(R.id.M)).setOnClickListener(backClickListener);
        // Header views filled by the final-result block below: an icon, a title and a detail text
        // that some branches hide.
        ImageView finish_status = (ImageView) findViewById(R.id.ar);
        TextView tv_finish_status_title = (TextView) findViewById(R.id.as);
        TextView tv_finish_status_text = (TextView) findViewById(R.id.at);

        // These lookups only bind fields and change no visibility, so the layout's defaults hold
        // until a result of that type is processed.
        contactLayout = (LinearLayout) findViewById(R.id.Z);
        smsLayout = (LinearLayout) findViewById(R.id.au);
        callLogLayout = (LinearLayout) findViewById(R.id.T);
        calendarLayout = (LinearLayout) findViewById(R.id.N);
        bookmarkLayout = (LinearLayout) findViewById(R.id.G);
        photoLayout = (LinearLayout) findViewById(R.id.al);
        musicLayout = (LinearLayout) findViewById(R.id.af);
        videoLayout = (LinearLayout) findViewById(R.id.aG);
        softwareLayout = (LinearLayout) findViewById(R.id.aA);
        
        contactSuccessLayout = (RelativeLayout) findViewById(R.id.ab);
        smsSuccessLayout = (RelativeLayout) findViewById(R.id.aw);
        callLogSuccessLayout = (RelativeLayout) findViewById(R.id.V);
        calendarSuccessLayout = (RelativeLayout) findViewById(R.id.P);
        bookmarkSuccessLayout = (RelativeLayout) findViewById(R.id.I);
        photoSuccessLayout = (RelativeLayout) findViewById(R.id.an);
        musicSuccessLayout = (RelativeLayout) findViewById(R.id.ah);
        videoSuccessLayout = (RelativeLayout) findViewById(R.id.aI);
        softwareSuccessLayout = (RelativeLayout) findViewById(R.id.aC);
        
        contactFailLayout = (RelativeLayout) findViewById(R.id.aa);
        smsFailLayout = (RelativeLayout) findViewById(R.id.av);
        callLogFailLayout = (RelativeLayout) findViewById(R.id.U);        
        calendarFailLayout = (RelativeLayout) findViewById(R.id.O);        
        bookmarkFailLayout = (RelativeLayout) findViewById(R.id.H);        
        photoFailLayout = (RelativeLayout) findViewById(R.id.am);        
        musicFailLayout = (RelativeLayout) findViewById(R.id.ag);        
        videoFailLayout = (RelativeLayout) findViewById(R.id.aH);        
        softwareFailLayout = (RelativeLayout) findViewById(R.id.aB);        
        
        contactCountText = (TextView) findViewById(R.id.ad);
        callLogCountText = (TextView) findViewById(R.id.X);
        smsCountText = (TextView) findViewById(R.id.ay);
        calendarCountText = (TextView) findViewById(R.id.R);
        bookmarkCountText = (TextView) findViewById(R.id.K);
        photoCountText = (TextView) findViewById(R.id.ap);
        musicCountText = (TextView) findViewById(R.id.aj);
        videoCountText = (TextView) findViewById(R.id.aK);
        softwareCountText = (TextView) findViewById(R.id.aE);
        
        contactFailCountText = (TextView) findViewById(R.id.ac);
        callLogFailCountText = (TextView) findViewById(R.id.W);
        smsFailCountText = (TextView) findViewById(R.id.ax);
        calendarFailCountText = (TextView) findViewById(R.id.Q);
        bookmarkFailCountText = (TextView) findViewById(R.id.J);
        photoFailCountText = (TextView) findViewById(R.id.ao);
        musicFailCountText = (TextView) findViewById(R.id.ai);
        videoFailCountText = (TextView) findViewById(R.id.aJ);
        softwareFailCountText = (TextView) findViewById(R.id.aD);
        
        contactTagText = (TextView) findViewById(R.id.ae);
        callLogTagText = (TextView) findViewById(R.id.Y);
        smsTagText = (TextView) findViewById(R.id.az);
        calendarTagText = (TextView) findViewById(R.id.S);
        bookmarkTagText = (TextView) findViewById(R.id.L);
        photoTagText = (TextView) findViewById(R.id.aq);
        musicTagText = (TextView) findViewById(R.id.ak);
        videoTagText = (TextView) findViewById(R.id.aL);
        softwareTagText = (TextView) findViewById(R.id.aF);
        
        // Everything that depends on the message sits under this check. Without a message, only
        // the back button listener and the senderExit call at the end take effect.
        if (transferResult != null) {
            if (null != transferResult.getResult()) {
                TransferStatusMsg msg = transferResult;
                // Reset so the sum covers only this message's results.
                totalSize = 0;
                if (null != msg) {
                    // only the first result of each data type is shown
                    boolean conpact = false;
                    boolean conplog = false;
                    boolean calendar = false;
                    boolean bookmark = false;

                    boolean sms = false;
                    boolean music = false;
                    boolean photo = false;
                    boolean apk = false;
                    boolean video = false;
                    if (null != msg.getResult()) {
                        new StringBuilder("showTicket() msg size = ").append(msg.getResult().size());
                    }
                    // Walks results in list order. A type seen a second time is skipped by its
                    // flag: with two contact results of 5 and then 7 successes, only the 5 is
                    // shown and added to totalSize.
                    for (TransferResult tar : msg.getResult()) {
                        switch (tar.getDataType()) {
                            case TRANSFER_CONTACT:
                                // Each case first shows the row and a provisional count, then
                                // picks one of four states: TRANSFER_SUCC, not yet ended, ended
                                // with some success, or ended with none.
                                if (!conpact) {
                                	contactLayout.setVisibility(View.VISIBLE);
                                    // Provisional text, rewritten in the full and partial
                                    // branches. In the not-ended branch this text is hidden
                                    // instead.
                                    contactCountText.setText(tar.getSuccNum() + "");
                                    // Full success: success part on, failure part off, count equal
                                    // to getSuccNum.
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
                                    	contactSuccessLayout.setVisibility(View.VISIBLE);
                                    	contactFailLayout.setVisibility(View.GONE);
                                    	contactCountText.setText(tar.getSuccNum() + "");
                                    	
									} else if (!tar.isTransferEnd()) {
										// Not TRANSFER_SUCC and not ended. The row switches to the
										// failure part and swaps the count text for the fail count
										// text, whose content this branch does not set.
										contactSuccessLayout.setVisibility(View.GONE);
										contactFailLayout.setVisibility(View.VISIBLE);
										
										contactCountText.setVisibility(View.GONE);
										contactFailCountText.setVisibility(View.VISIBLE);
										
                                    }else {
										
										// Ended without TRANSFER_SUCC but with successes: the
										// success part and tag show, and the failure part shows
										// only if items remain. Example: getAll 120 and getSuccNum
										// 100 give 20 in the fail count. getAll 100 gives 0, so
										// the failure part is hidden.
										if (tar.getSuccNum() > 0) {
											contactSuccessLayout.setVisibility(View.VISIBLE);
                                        	contactCountText.setText(tar.getSuccNum() + "");
                                        	contactTagText.setVisibility(View.VISIBLE);
                                        	
                                        	if((tar.getAll()-tar.getSuccNum()) > 0){
                                        		contactFailLayout.setVisibility(View.VISIBLE);
                                        		
                                        		int iconFailNum = tar.getAll()-tar.getSuccNum();
                                            	
                                            	contactFailCountText.setText(String.valueOf(iconFailNum));
                                        	}else {
                                        		contactFailLayout.setVisibility(View.GONE);
											}
                                        	
										} else {
											// Ended with no successes: only the failure part
											// shows, with a fixed "0" rather than the item total.
											contactSuccessLayout.setVisibility(View.GONE);
											contactFailLayout.setVisibility(View.VISIBLE);
											contactFailCountText.setText("0");
										}
                                    }
                                    // Added whatever state was picked, including not ended.
                                    // Contacts therefore count toward totalSize by items, not by a
                                    // flow value.
                                    totalSize += tar.getSuccNum();
                                    // Marks contacts as handled so any later contact result in the
                                    // list is skipped.
                                    conpact = true;
                                }
                                break;
                            case TRANSFER_CALLLOG:
                                // Same four-state layout as contacts, applied to the call-log
                                // views. The dangling else binds the success-count test to the
                                // ended case.
                                if (!conplog) {
                                	callLogLayout.setVisibility(View.VISIBLE);
                                	callLogCountText.setText(tar.getSuccNum() + "");
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
                                    	callLogSuccessLayout.setVisibility(View.VISIBLE);
                                    	callLogFailLayout.setVisibility(View.GONE);
                                    	callLogCountText.setText(tar.getSuccNum() + "");
									}else if (!tar.isTransferEnd()) {
										callLogSuccessLayout.setVisibility(View.GONE);
										callLogFailLayout.setVisibility(View.VISIBLE);
										
										callLogCountText.setVisibility(View.GONE);
										callLogFailCountText.setVisibility(View.VISIBLE);
										

									} else 
                                    	if (tar.getSuccNum() > 0) {
                                    		callLogSuccessLayout.setVisibility(View.VISIBLE);
                                        	callLogCountText.setText(tar.getSuccNum() + "");
                                        	callLogTagText.setVisibility(View.VISIBLE);
                                        	
                                        	if((tar.getAll()-tar.getSuccNum()) > 0){
                                        		callLogFailLayout.setVisibility(View.VISIBLE);
                                        		
                                        		int iconFailNum = tar.getAll()-tar.getSuccNum();
                                            	
                                            	callLogFailCountText.setText(String.valueOf(iconFailNum));
                                        	}else {
                                        		callLogFailLayout.setVisibility(View.GONE);
											}
                                        	
										} else {
											callLogSuccessLayout.setVisibility(View.GONE);
											callLogFailLayout.setVisibility(View.VISIBLE);
											callLogFailCountText.setText("0");
										}
                                    // As with contacts, the success count is added in every state.
                                    totalSize += tar.getSuccNum();
                                    conplog = true;
                                }
                                break;
                            case TRANSFER_CALENDAR:
                                // Same four-state layout as contacts, applied to the calendar
                                // views.
                                if (!calendar) {
                                	calendarLayout.setVisibility(View.VISIBLE);
                                    calendarCountText.setText(tar.getSuccNum() + "");
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
                                    	calendarSuccessLayout.setVisibility(View.VISIBLE);
                                    	calendarFailLayout.setVisibility(View.GONE);
                                    	calendarCountText.setText(tar.getSuccNum() + "");
									}else if (!tar.isTransferEnd()) {
										calendarSuccessLayout.setVisibility(View.GONE);
										calendarFailLayout.setVisibility(View.VISIBLE);
										
										calendarCountText.setVisibility(View.GONE);
										calendarFailCountText.setVisibility(View.VISIBLE);
										

									} else 
                                    	if (tar.getSuccNum() > 0) {
                                    		calendarSuccessLayout.setVisibility(View.VISIBLE);
                                        	calendarCountText.setText(tar.getSuccNum() + "");
                                        	calendarTagText.setVisibility(View.VISIBLE);
                                        	
                                        	if((tar.getAll()-tar.getSuccNum()) > 0){
                                        		calendarFailLayout.setVisibility(View.VISIBLE);
                                        		
                                        		int iconFailNum = tar.getAll()-tar.getSuccNum();
                                            	
                                            	calendarFailCountText.setText(String.valueOf(iconFailNum));
                                        	}else {
                                        		calendarFailLayout.setVisibility(View.GONE);
											}
                                        	
										} else {
											calendarSuccessLayout.setVisibility(View.GONE);
											calendarFailLayout.setVisibility(View.VISIBLE);
											calendarFailCountText.setText("0");
										}
                                    // Success count added in every state, as for the other record
                                    // types.
                                    totalSize += tar.getSuccNum();
                                    calendar = true;
                                }
                                break;
                            case TRANSFER_BOOKMARK:
                                // Same four-state layout as contacts, applied to the bookmark
                                // views.
                                if (!bookmark) {
                                	bookmarkLayout.setVisibility(View.VISIBLE);
                                    bookmarkCountText.setText(tar.getSuccNum() + "");
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
                                    	bookmarkSuccessLayout.setVisibility(View.VISIBLE);
                                    	bookmarkFailLayout.setVisibility(View.GONE);
                                    	bookmarkCountText.setText(tar.getSuccNum() + "");
									}else if (!tar.isTransferEnd()) {
										bookmarkSuccessLayout.setVisibility(View.GONE);
										bookmarkFailLayout.setVisibility(View.VISIBLE);
										
										bookmarkCountText.setVisibility(View.GONE);
										bookmarkFailCountText.setVisibility(View.VISIBLE);
										

									} else 
                                    	if (tar.getSuccNum() > 0) {
                                    		bookmarkSuccessLayout.setVisibility(View.VISIBLE);
                                        	bookmarkCountText.setText(tar.getSuccNum() + "");
                                        	bookmarkTagText.setVisibility(View.VISIBLE);
                                        	
                                        	if((tar.getAll()-tar.getSuccNum()) > 0){
                                        		bookmarkFailLayout.setVisibility(View.VISIBLE);
                                        		
                                        		int iconFailNum = tar.getAll()-tar.getSuccNum();
                                            	
                                            	bookmarkFailCountText.setText(String.valueOf(iconFailNum));
                                        	}else {
                                        		bookmarkFailLayout.setVisibility(View.GONE);
											}
                                        	
										} else {
											bookmarkSuccessLayout.setVisibility(View.GONE);
											bookmarkFailLayout.setVisibility(View.VISIBLE);
											bookmarkFailCountText.setText("0");
										}
                                    totalSize += tar.getSuccNum();
                                    bookmark = true;
                                }
                                break;
                            case TRANSFER_SMS:
                                // Same four-state layout as contacts, applied to the SMS views.
                                if (!sms) {
                                    smsLayout.setVisibility(View.VISIBLE);
                                    smsCountText.setText(tar.getSuccNum() + "");
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
                                    	smsSuccessLayout.setVisibility(View.VISIBLE);
                                    	smsFailLayout.setVisibility(View.GONE);
                                    	smsCountText.setText(tar.getSuccNum() + "");
									}else if (!tar.isTransferEnd()) {
										smsSuccessLayout.setVisibility(View.GONE);
										smsFailLayout.setVisibility(View.VISIBLE);
										
										smsCountText.setVisibility(View.GONE);
										smsFailCountText.setVisibility(View.VISIBLE);
										

									} else 
                                    	if (tar.getSuccNum() > 0) {
                                    		smsSuccessLayout.setVisibility(View.VISIBLE);
											smsCountText.setText(tar.getSuccNum()+ "");
											smsTagText.setVisibility(View.VISIBLE);
											
											if((tar.getAll()-tar.getSuccNum()) > 0){
												smsFailLayout.setVisibility(View.VISIBLE);
												
												int iconFailNum = tar.getAll()-tar.getSuccNum();
												
												smsFailCountText.setText(String.valueOf(iconFailNum));
											}else {
												smsFailLayout.setVisibility(View.GONE);
											}
                                        	
										} else {
											smsSuccessLayout.setVisibility(View.GONE);
											smsFailLayout.setVisibility(View.VISIBLE);
											smsFailCountText.setText("0");
										}
                                    // Success count added in every state, as for contacts.
                                    totalSize += tar.getSuccNum();
                                    sms = true;
                                }
                                break;
                            case TRANSFER_MUSIC:
                                // Media types differ from contacts, call log, calendar, bookmarks
                                // and SMS in three ways. Full success shows getAll instead of
                                // getSuccNum. The size added is a flow value, not a count. The
                                // zero-success case shows getAll as the failed number. Music sets
                                // no count text before choosing a state.
                                if (!music) {
                                    musicLayout.setVisibility(View.VISIBLE);
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
                                    	musicSuccessLayout.setVisibility(View.VISIBLE);
                                    	musicFailLayout.setVisibility(View.GONE);
                                    	musicCountText.setText(tar.getAll() + "");
                                        // Full success adds getAllFlow. Only the partial branch
                                        // below adds getFlow; the not-ended and zero-success
                                        // branches add nothing.
                                        totalSize += tar.getAllFlow();
									}else if (!tar.isTransferEnd()) {
										musicSuccessLayout.setVisibility(View.GONE);
										musicFailLayout.setVisibility(View.VISIBLE);
										
										musicCountText.setVisibility(View.GONE);
										musicFailCountText.setVisibility(View.VISIBLE);
										

									} else 
                                    	if (tar.getSuccNum() > 0) {
                                    		musicSuccessLayout.setVisibility(View.VISIBLE);
                                        	musicCountText.setText(tar.getSuccNum() + "");
                                        	musicTagText.setVisibility(View.VISIBLE);
                                        	
                                        	if((tar.getAll()-tar.getSuccNum()) > 0){
                                        		musicFailLayout.setVisibility(View.VISIBLE);
                                        		
                                        		int iconFailNum = tar.getAll()-tar.getSuccNum();
                                            	
                                            	musicFailCountText.setText(String.valueOf(iconFailNum));
                                        	}else {
                                        		musicFailLayout.setVisibility(View.GONE);
											}
                                        	
                                        	
                                        	// Partial success adds getFlow rather than getAllFlow.
                                        	totalSize += tar.getFlow();
										} else {
											musicSuccessLayout.setVisibility(View.GONE);
											musicFailLayout.setVisibility(View.VISIBLE);
											// With nothing succeeded, the whole item total is
											// shown as failed: getAll 30 shows 30.
											musicFailCountText.setText(tar.getAll() + "");
										}
                                    music = true;
                                }
                                break;
                            case TRANSFER_PHOTO:
                                // Photos follow the music pattern. They also report an analytics
                                // event through UserAction in three of the four states, but not
                                // when the transfer did not end.
                                if (!photo) {
                                    photoLayout.setVisibility(View.VISIBLE);
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
										photoSuccessLayout.setVisibility(View.VISIBLE);
										photoFailLayout.setVisibility(View.GONE);
										photoCountText.setText(tar.getAll() + "");
										totalSize += tar.getAllFlow();
										// The parameter carries getAll on full success. The
										// partial and zero-success branches send getSuccNum
										// instead, which in the zero branch is not above 0.
										Map<String,String> params = new HashMap<String, String>();
										params.put("average_transfer_picture", String.valueOf(tar.getAll()));
										UserAction.onUserAction("Event_WeShare_Average_Transfer_Picture", true, -1, -1, params, true);
									}else if (!tar.isTransferEnd()) {
										photoSuccessLayout.setVisibility(View.GONE);
										photoFailLayout.setVisibility(View.VISIBLE);
										
										photoCountText.setVisibility(View.GONE);
										photoFailCountText.setVisibility(View.VISIBLE);
										

									} else 
                                    	if (tar.getSuccNum() > 0) {
                                    		photoSuccessLayout.setVisibility(View.VISIBLE);
                                        	photoCountText.setText(tar.getSuccNum() + "");
                                        	// A fresh map is built for each report, so each event
                                        	// carries only its own count.
                                        	Map<String,String> params = new HashMap<String, String>();
                                    		params.put("average_transfer_picture", String.valueOf(tar.getSuccNum()));
                                    		UserAction.onUserAction("Event_WeShare_Average_Transfer_Picture", true, -1, -1, params, true);
                                        	photoTagText.setVisibility(View.VISIBLE);
                                        	
                                        	if((tar.getAll()-tar.getSuccNum()) > 0){
                                        		photoFailLayout.setVisibility(View.VISIBLE);
                                        		
                                        		int iconFailNum = tar.getAll()-tar.getSuccNum();
                                            	
                                            	photoFailCountText.setText(String.valueOf(iconFailNum));
                                        	}else {
                                        		photoFailLayout.setVisibility(View.GONE);
											}
                                        	
                                        	
                                        	// Partial success adds getFlow, as for music.
                                        	totalSize += tar.getFlow();
										} else {
											photoSuccessLayout.setVisibility(View.GONE);
											photoFailLayout.setVisibility(View.VISIBLE);
											
											// Nothing succeeded: getAll is shown as the failed
											// number, as for music.
											photoFailCountText.setText(tar.getAll() + "");
											Map<String,String> params = new HashMap<String, String>();
											params.put("average_transfer_picture", String.valueOf(tar.getSuccNum()));
											UserAction.onUserAction("Event_WeShare_Average_Transfer_Picture", true, -1, -1, params, true);
										}
                                    photo = true;
                                }
                                break;
                            case TRANSFER_SOFTWARE:
                                // Software mirrors photos, using its own event name and the
                                // parameter key average_transfer_software.
                                if (!apk) {
                                    softwareLayout.setVisibility(View.VISIBLE);
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
										softwareSuccessLayout.setVisibility(View.VISIBLE);
										softwareFailLayout.setVisibility(View.GONE);
										softwareCountText.setText(tar.getAll() + "");

										// Full success adds getAllFlow; the partial branch below
										// adds getFlow.
										totalSize += tar.getAllFlow();
										Map<String,String> params = new HashMap<String, String>();
										params.put("average_transfer_software", String.valueOf(tar.getAll()));
										UserAction.onUserAction("Event_WeShare_Average_Transfer_Software", true, -1, -1, params,true);
									} else if (!tar.isTransferEnd()) {
										softwareSuccessLayout.setVisibility(View.GONE);
										softwareFailLayout.setVisibility(View.VISIBLE);
										
										softwareCountText.setVisibility(View.GONE);
										softwareFailCountText.setVisibility(View.VISIBLE);
										

									} else if (tar.getSuccNum() > 0) {
										softwareSuccessLayout.setVisibility(View.VISIBLE);
										softwareCountText.setText(tar.getSuccNum()+ "");

										Map<String, String> params = new HashMap<String, String>();
										params.put("average_transfer_software", String.valueOf(tar.getSuccNum()));
										UserAction.onUserAction("Event_WeShare_Average_Transfer_Software", true, -1, -1, params, true);
										softwareTagText.setVisibility(View.VISIBLE);

										if ((tar.getAll() - tar.getSuccNum()) > 0) {
											softwareFailLayout.setVisibility(View.VISIBLE);

											int iconFailNum = tar.getAll() - tar.getSuccNum();

											softwareFailCountText.setText(String.valueOf(iconFailNum));
										} else {
											softwareFailLayout.setVisibility(View.GONE);
										}


                                        	// Partial success adds getFlow; the zero-success and
                                        	// not-ended branches add nothing.
                                        	totalSize += tar.getFlow();
										} else {
											softwareSuccessLayout.setVisibility(View.GONE);
											softwareFailLayout.setVisibility(View.VISIBLE);
											
											// Nothing succeeded: getAll is shown as failed, and
											// the event still goes out with getSuccNum.
											softwareFailCountText.setText(tar.getAll() + "");
											Map<String,String> params = new HashMap<String, String>();
											params.put("average_transfer_software", String.valueOf(tar.getSuccNum()));
											UserAction.onUserAction("Event_WeShare_Average_Transfer_Software", true, -1, -1, params, true);
										}

                                    apk = true;
                                }
                                break;
                            case TRANSFER_VIDEO:
                                // Video sets the count from getSuccNum up front, then overrides it
                                // with getAll on full success. No analytics event is sent for
                                // video.
                                if (!video) {
                                    videoLayout.setVisibility(View.VISIBLE);
                                    videoCountText.setText(tar.getSuccNum() + "");
                                    if (tar.getResult() == UTransferRes.TRANSFER_SUCC) {
                                    	videoSuccessLayout.setVisibility(View.VISIBLE);
                                    	videoFailLayout.setVisibility(View.GONE);
                                    	videoCountText.setText(tar.getAll() + "");
                                        // Full success adds getAllFlow, as for the other media
                                        // types.
                                        totalSize += tar.getAllFlow();
									}else if (!tar.isTransferEnd()) {
										videoSuccessLayout.setVisibility(View.GONE);
										videoFailLayout.setVisibility(View.VISIBLE);
										
										videoCountText.setVisibility(View.GONE);
										videoFailCountText.setVisibility(View.VISIBLE);
										

									} else 
                                    	if (tar.getSuccNum() > 0) {
                                    		videoSuccessLayout.setVisibility(View.VISIBLE);
                                        	videoCountText.setText(tar.getSuccNum() + "");
                                        	videoTagText.setVisibility(View.VISIBLE);
                                        	
                                        	if((tar.getAll()-tar.getSuccNum()) > 0){
                                        		videoFailLayout.setVisibility(View.VISIBLE);
                                        		
                                        		int iconFailNum = tar.getAll()-tar.getSuccNum();
                                            	
                                            	videoFailCountText.setText(String.valueOf(iconFailNum));
                                        	}else {
                                        		videoFailLayout.setVisibility(View.GONE);
											}
                                        	
                                        	
                                        	// Partial success adds getFlow.
                                        	totalSize += tar.getFlow();
										} else {
											videoSuccessLayout.setVisibility(View.GONE);
											videoFailLayout.setVisibility(View.VISIBLE);
											// Nothing succeeded: getAll is shown as the failed
											// number.
											videoFailCountText.setText(tar.getAll() + "");
										}
                                    video = true;
                                }
                                break;
                            // Data types outside these nine cases get no row and add nothing to
                            // totalSize.
                            default:
                                break;
                        }

                    }
                }
            }
            
            // The header depends only on getFinalResult, not on the rows. TRANSFER_FAILED and
            // TRANSFER_CANCEL each have a branch; any other value takes the size branch. This also
            // runs when getResult returned null, in which case totalSize keeps its initial 0 and
            // the detail line shows 0KB.
            if (this.transferResult.getFinalResult() == UTransferRes.TRANSFER_FAILED) {
                // Converts the message's result code into display text for the detail line.
                String status = ErrorCode2Wording.errorCode2Wording(this,this.transferResult.getResultCode());
                finish_status.setImageResource(R.color.O);
                tv_finish_status_title.setText(getString(R.string.cM)
                        + getString(R.string.cs));
                tv_finish_status_title.setTextColor(this.getResources().getColor(
                        R.dimen.g));
                tv_finish_status_text.setVisibility(View.VISIBLE);
                tv_finish_status_text.setText(status);
                // On a fresh instance dialogHelper is still null, so dismissDialog does nothing
                // here. Any exception from showing the dialog is printed, and the summary stays on
                // screen.
                try {
                	dismissDialog();
                    showFinalStatus(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

            } else if (this.transferResult.getFinalResult() == UTransferRes.TRANSFER_CANCEL) {
                // Cancel uses the same icon and title color as the failure header but hides the
                // detail line.
                finish_status.setImageResource(R.color.O);
                tv_finish_status_title.setTextColor(this.getResources().getColor(
                        R.dimen.g));
                tv_finish_status_title.setText(getString(R.string.co));
                tv_finish_status_text.setVisibility(View.GONE);
                try {
                	dismissDialog();
                    showFinalStatus(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Records the cancel through SoftUseInfoUploadLogic, passing feature id 90095 and
				// the value from getCancelDataType.
				SoftUseInfoUploadLogic.addOnlyFeatureWithSuccValue(
						90095,transferResult.getCancelDataType());
            } else {
                // Starts from a string resource formatted with the argument 10; the size text is
                // appended to it.
                String sizeinfo = getString(R.string.cp, 10);

                // totalSize is counted in KB
                if (totalSize / 1024 > 0) {
                    // Integer division picks the unit. 1536 / 1024 = 1, so this branch formats 1.5
                    // and appends "MB". 900 / 1024 = 0, so the else branch appends "900KB". At
                    // most one fraction digit is kept and a zero fraction is dropped, so 2048
                    // shows "2MB". The decimal separator follows the default locale.
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(1);
                    nf.setMinimumFractionDigits(0);
                    sizeinfo = sizeinfo + nf.format(((double) totalSize) / 1024) + "MB";
                } else {
                    sizeinfo = sizeinfo + totalSize + "KB";
                }
                // Success-style icon, title and color, with the detail line showing the size text
                // built above.
                finish_status.setImageResource(R.color.as);
                tv_finish_status_title.setText(getString(R.string.cM)
                        + getString(R.string.ct));
                tv_finish_status_title.setTextColor(this.getResources().getColor(
                        R.dimen.f));
                tv_finish_status_text.setVisibility(View.VISIBLE);
                tv_finish_status_text.setText(sizeinfo);
                // The success dialog layout is shown, and exceptions are printed as in the other
                // branches.
                try {
               	 dismissDialog();
                 showFinalStatus(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

            }

        }

        // Runs on every creation, with or without a message, so the exit signal goes out as soon
        // as this screen opens rather than when the user leaves it.
        LogicFactory.getInstance().getClientLogic(
                getApplicationContext().getApplicationContext()).senderExit();

    }

    /**
     * Initialized with the instance, before onCreate runs, so it is already set when onCreate
     * registers it on the back button.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	returnToChooser();

        }
    };

    /**
     * The back key is consumed and sent to returnToChooser, so the default Activity handling,
     * which would only finish this screen, never runs for it. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnToChooser();
                retVal = true;
                break;
            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }
        return retVal;
    }

    /**
     * Shared exit path for the back key and the back button. It starts ChooseActivity and then
     * finishes this activity, so this screen is gone even when the chooser is not below it in the
     * task.
     */
    final void returnToChooser() {
        Intent intent = new Intent();
        // If ChooseActivity is already in the task, the
        // activities above it are finished instead of a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, ChooseActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Lazily creates the single DialogHelper for this activity and shows R.layout.c for success or
     * R.layout.b otherwise. A later call reuses the same helper.
     */
    private void showFinalStatus(boolean success) {

    	if(dialogHelper == null){
    		dialogHelper = new DialogHelper(this);
    	}
       
        if (success) {
        	dialogHelper.show(R.layout.c);
        } else {
            dialogHelper.show(R.layout.b);
        }


    }
    
	/**
	 * The null guard allows calling this before any dialog exists, as onCreate does just before
	 * showFinalStatus.
	 */
	private void dismissDialog() {
        if (dialogHelper != null) {
        	dialogHelper.dismiss();
        }
    }
}
