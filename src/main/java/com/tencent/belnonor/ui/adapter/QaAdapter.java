/*
 * Feeds an expandable Q&A list in which each question is a group with exactly one child, its
 * answer. Questions and answers are parallel lists set together through setData and matched by
 * group position; the child position plays no part in finding an answer. Answer text is parsed as
 * HTML with clickable links, and the question row's head image shows the expansion state through
 * its selected flag.
 */
package com.tencent.belnonor.ui.adapter;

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

/**
 * listview适配器
 */
public class QaAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> questions;

	private ArrayList<String> answers;

	private Context context;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public QaAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置问题与回答
	 * 
	 * @param questions
	 *            问题列表
	 * @param answers
	 *            回答列表
	 */
	public void setData(ArrayList<String> questions, ArrayList<String> answers) {
		// Only the references are stored, and no notifyDataSetChanged is called here.
		this.questions = questions;
		this.answers = answers;
	}

	/**
	 * 获取子条目对象
	 * 
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object result = null;
		// When the answers list is shorter than the questions list, the child is null, and
		// getChildView shows it as empty text.
		if (answers != null && answers.size() > groupPosition) {
			result = answers.get(groupPosition);
		}

		return result;
	}

	/**
	 * 获取子条目id
	 * 
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 获取子条目
	 * 
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.qa_answer, null);
		}

		String answerStr = (String) getChild(groupPosition, childPosition);

		// 回答文本
		TextView answerView = (TextView) convertView
				.findViewById(R.id.qa_answer_text);

		// Html.fromHtml turns the markup into styled text, and LinkMovementMethod lets taps on its
		// links be followed rather than only drawn.
		answerView.setText(answerStr == null ? "" : Html.fromHtml(answerStr));
		answerView.setMovementMethod(LinkMovementMethod.getInstance());

		return convertView;
	}

	/**
	 * 获取子条目统计
	 * 
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports one child whatever the data holds, so a question without an answer
		// still expands to an empty row.
		return 1;
	}

	/**
	 * 获取父条目对象
	 * 
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Object result = null;
		// Out-of-range positions give null, which then sets empty text on the question view.
		if (questions != null && groupPosition < questions.size()) {
			result = questions.get(groupPosition);
		}

		return result;
	}

	/**
	 * 获取父条目统计
	 * 
	 */
	@Override
	public int getGroupCount() {
		return questions == null ? 0 : questions.size();
	}

	/**
	 * 获取父条目id
	 * 
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which is why hasStableIds below reports false.
		return groupPosition;
	}

	/**
	 * 获取父条目
	 * 
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.qa_question, null);
		}

		String question = (String) getGroup(groupPosition);
		TextView tv = (TextView) convertView.findViewById(R.id.qa_question_text);
		tv.setText(question);
		
		// 设置展开状态
		convertView.findViewById(R.id.qa_head_image).setSelected(isExpanded);

		return convertView;
	}

	/**
	 * 获取稳定IDs
	 * 
	 */
	@Override
	public boolean hasStableIds() {
		// Because ids follow position, they change whenever the lists are replaced.
		return false;
	}

	/**
	 * 子条目是否可点击
	 * 
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answer rows are not selectable as list items.
		return false;// Children are not selectable.
	}

}
