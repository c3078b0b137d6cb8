/*
 * Shows a fixed FAQ as an expandable list. onCreate picks one of two paired question/answer
 * string-resource sets based on MiuiJumpUtil.isMiuiVersion(), and loadFaq resolves each id to text
 * and passes the two lists to QaAdapter. Answer newlines are rewritten to "<br />\n" before they
 * reach the adapter.
 */
package com.tencent.belnonor.ui;

import app.ui.util.MiuiJumpUtil;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.util.ArrayList;

import ui.adapter.QaAdapter;

public class FAQActivity extends Activity {
	
	private ExpandableListView qaListView;
	
	/**
	 * Each question array is used with one answer array, and both become lists in the same order,
	 * so entries at the same index form a pair; adding or removing an id without its partner
	 * shifts every later answer against its question.
	 */
	private final int questionIdsDefault[] = new int[] {
			R.string.qa_q1,
			R.string.qa_q2,
			R.string.qa_q3,
			R.string.qa_q12,
			R.string.qa_q4,
			R.string.qa_q6,
			R.string.qa_q7,
			R.string.qa_q8,
			R.string.qa_q9,
			R.string.qa_q10,
	};
	/**
	 * Matches the default set except for the first two entries, which use the qa_miui_ strings;
	 * both sets hold ten entries.
	 */
	private final int questionIdsMiui[] = new int[] {
			R.string.qa_miui_q1,
			R.string.qa_miui_q2,
			R.string.qa_q3,
			R.string.qa_q12,
			R.string.qa_q4,
			R.string.qa_q6,
			R.string.qa_q7,
			R.string.qa_q8,
			R.string.qa_q9,
			R.string.qa_q10,
	};
	private final int answerIdsDefault[] = new int[] {
			R.string.qa_a1,
			R.string.qa_a2,
			R.string.qa_a3,
			R.string.qa_a12,
			R.string.qa_a4,
			R.string.qa_a6,
			R.string.qa_a7,
			R.string.qa_a8,
			R.string.qa_a9,
			R.string.qa_a10,
	};
	/**
	 * Must stay index-aligned with questionIdsMiui, just as answerIdsDefault stays aligned with
	 * questionIdsDefault.
	 */
	private final int answerIdsMiui[] = new int[] {
			R.string.qa_miui_a1,
			R.string.qa_miui_a2,
			R.string.qa_a3,
			R.string.qa_a12,
			R.string.qa_a4,
			R.string.qa_a6,
			R.string.qa_a7,
			R.string.qa_a8,
			R.string.qa_a9,
			R.string.qa_a10,
	};
	private final int questionIdsAlt[] = new int[] {
			R.string.qa_q1,
			R.string.qa_q2,
			R.string.qa_q3,
			R.string.qa_q12,
			R.string.qa_q6,
			R.string.qa_q7,
			R.string.qa_q8,
			R.string.qa_q9,
			R.string.qa_q10,
	};
	private final int questionIdsTrimmed[] = new int[] {
			R.string.qa_q3,
			R.string.qa_q12,
			R.string.qa_q6,
			R.string.qa_q7,
			R.string.qa_q8,
			R.string.qa_q9,
			R.string.qa_q10,
	};
	private final int answerIdsAlt[] = new int[] {
			R.string.qa_a1,
			R.string.qa_a2,
			R.string.qa_a3,
			R.string.qa_a12,
			R.string.qa_a6,
			R.string.qa_a7,
			R.string.qa_a8,
			R.string.qa_a9,
			R.string.qa_a10,
	};
	private final int answerIdsTrimmed[] = new int[] {
			R.string.qa_a3,
			R.string.qa_a12,
			R.string.qa_a6,
			R.string.qa_a7,
			R.string.qa_a8,
			R.string.qa_a9,
			R.string.qa_a10,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only two sets can be chosen here, so the question and answer arrays always come from the
		// same branch.
		int[] questionIds = null;
		int[] answerIds = null;
		if (MiuiJumpUtil.isMiuiVersion()) {
			questionIds = questionIdsMiui;
			answerIds = answerIdsMiui;
		} else{
			questionIds = questionIdsDefault;
			answerIds = answerIdsDefault;
		}
		
		// The layout has to be set before findViewById, or qaListView would be null and setAdapter
		// in loadFaq would throw.
		setContentView(R.layout.layout_qa);
		qaListView = (ExpandableListView) findViewById(R.id.qa_expand_list_view);
		loadFaq(questionIds, answerIds);
	}
	
	/**
	 * Builds the top bar, then turns every resource id into a string in array order, so list
	 * position i in both lists comes from index i of the arrays.
	 */
	private void loadFaq(final int[] questionIds, final int[] answerIds) {
	    setupTopbar();
	    
		QaAdapter qaAdapter = new QaAdapter(this);
		ArrayList<String> questionlist = new ArrayList<String>();
		ArrayList<String> answerlist = new ArrayList<String>();
		for (int tempQuestionId : questionIds) {
			questionlist.add(getString(tempQuestionId));
		}
		
		for (int tempAnswerId : answerIds) {
			// For example "Step one\nStep two" becomes "Step one<br />\nStep two", keeping the
			// newline after the tag.
			answerlist.add(getString(tempAnswerId).replace("\n", "<br />\n"));
		}
		qaAdapter.setData(questionlist, answerlist);
		qaListView.setAdapter(qaAdapter);
		// Passing null removes the list's default divider lines and the expand/collapse arrow on
		// each group.
		qaListView.setDivider(null);
		qaListView.setGroupIndicator(null);
	}
	
	private void setupTopbar() {
		AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.qa_top_bar);
		topbar.setTitleText(R.string.common_question);
		// The back icon only finishes this activity; there is no other exit handling.
		topbar.setLeftImageView(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    FAQActivity.this.finish();
			}
		}, R.drawable.pimui_back_def_white);
	}
}
