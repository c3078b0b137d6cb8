/*
 * Shows a question-and-answer list in which each question is a group and its answer the only
 * child. questions and answers are parallel lists matched by index. A missing answer shows as
 * empty text. Answers are parsed as HTML with tappable links, and the header image's selected
 * state follows expansion.
 */
package ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.ArrayList;

public class QaAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> questions;
	private ArrayList<String> answers;

	/**
	 * Stores both lists without notifying the list. A caller changing data on a list already on
	 * screen must refresh it.
	 */
	public void setData(ArrayList<String> questions, ArrayList<String> answers) {
		this.questions = questions;
		this.answers = answers;
	}

	private Context context;

	public QaAdapter(Context context) {
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The bounds check makes a shorter answers list give null instead of throwing.
		// childPosition is ignored because each group has one answer.
		if (answers != null && answers.size() > groupPosition) {
			return answers.get(groupPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.qa_answer, null);
		}
		// LinkMovementMethod lets links produced by Html.fromHtml respond to taps inside the
		// TextView.
		String strAnswer = (String) getChild(groupPosition, childPosition);
		((TextView)convertView.findViewById(R.id.qa_answer_text)).setText(strAnswer == null ? "" : Html.fromHtml(strAnswer));
		((TextView)convertView.findViewById(R.id.qa_answer_text)).setMovementMethod(LinkMovementMethod.getInstance());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every question reports one child, even one without an answer, so expanding it shows an
		// empty answer row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (questions != null && groupPosition < questions.size()) {
			return questions.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return questions == null ? 0 : questions.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.qa_question, null);
		}
		String bean = (String) getGroup(groupPosition);
		((TextView)convertView.findViewById(R.id.qa_question_text)).setText(bean);
		// The selected state follows isExpanded, so the image's drawable can react to opening and
		// closing.
		convertView.findViewById(R.id.qa_head_image).setSelected(isExpanded);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
